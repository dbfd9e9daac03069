/*
 * Gives callers access to stored chat messages through the DAO obtained from ChatMessageDataBase,
 * running every DAO call inside a small static AsyncTask. Writes (insert, emptyTable) are queued
 * and return at once. Reads execute a task and block on get(), so the caller waits for the result
 * and receives null when the wait fails. Because execute() uses AsyncTask's default serial
 * executor, a write queued before a read completes first.
 */
package com.renletec.android.pizaiyang.repo;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.os.AsyncTask;

import com.renletec.android.pizaiyang.db.ChatMessage.ChatMessage;
import com.renletec.android.pizaiyang.db.ChatMessage.ChatMessageDao;
import com.renletec.android.pizaiyang.db.ChatMessage.ChatMessageDataBase;

import java.util.List;
import java.util.concurrent.ExecutionException;

public class ChatMessageRepository {

    /**
     * The tasks are static nested classes with no outer reference, so each one receives this DAO
     * through its constructor.
     */
    private ChatMessageDao mChatMsgDao;

    public ChatMessageRepository(Application application) {
        ChatMessageDataBase db = ChatMessageDataBase.getDatabase(application);
        mChatMsgDao = db.chatMessageDao();
    }

    /**
     * Returns before the row is written; a read queued afterwards on the serial executor will see
     * it.
     */
    public void insert(ChatMessage chatMsg) {
        new insertAsyncTask(mChatMsgDao).execute(chatMsg);
    }

    public ChatMessage getChatMessage(String messageId){
        try {
            // Blocks the calling thread until the lookup ends. Returns null both when no message
            // matches and when the wait is interrupted or the task fails.
            return new getChatMessageAsyncTask(mChatMsgDao).execute(messageId).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    public ChatMessage getIsRequestLastChatMessage(String roomId){
        try {
            // Sends the room id with the flag true to the DAO query; which message matches is
            // decided by the DAO.
            return new getIsRequestLastChatMessage(mChatMsgDao).execute(roomId).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    public LiveData<List<ChatMessage>> getChatMessages(String roomId){
        try {
            // Only roomId is set; the task reads nothing else from SubParams.
            SubParams subParams = new SubParams(roomId);
            // Blocking only waits for the DAO to hand back the LiveData; the rows themselves reach
            // callers later through its observers.
            return new getChatMessagesAsyncTask(mChatMsgDao).execute(subParams).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Queued and not awaited, so the table may still hold rows when this returns.
     */
    public void emptyTable(){
        new emptyTableAsyncTask(mChatMsgDao).execute();
    }

    private static class insertAsyncTask extends AsyncTask<ChatMessage, Void, Void> {

        private ChatMessageDao mAsyncTaskDao;

        insertAsyncTask(ChatMessageDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final ChatMessage... params) {
            mAsyncTaskDao.insert(params[0]);
            return null;
        }
    }

    /**
     * Returns the LiveData object, not a list, so observers receive updates after the task ends.
     */
    private static class getChatMessagesAsyncTask extends AsyncTask<SubParams, Void, LiveData<List<ChatMessage>>>{
        private ChatMessageDao mAsyncTaskDao;

        getChatMessagesAsyncTask(ChatMessageDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected LiveData<List<ChatMessage>> doInBackground(final SubParams... params) {
            return mAsyncTaskDao.getChatMessages(params[0].roomId);
        }
    }

    private static class getChatMessageAsyncTask extends AsyncTask<String, Void, ChatMessage>{

        private ChatMessageDao mAsyncTaskDao;

        getChatMessageAsyncTask(ChatMessageDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected ChatMessage doInBackground(final String... params) {
            return mAsyncTaskDao.getChatMessage(params[0]);
        }
    }

    private static class getIsRequestLastChatMessage extends AsyncTask<String, Void, ChatMessage>{

        private ChatMessageDao mAsyncTaskDao;

        getIsRequestLastChatMessage(ChatMessageDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected ChatMessage doInBackground(final String... params) {
            return mAsyncTaskDao.getIsRequestChatMessage(params[0], true);
        }
    }

    /**
     * Bundles query arguments into the single varargs parameter a task accepts; getChatMessages
     * fills only roomId, leaving userId null.
     */
    private static class SubParams{
        String userId;
        String roomId;

        SubParams(String userId, String roomId) {
            this.userId = userId;
            this.roomId = roomId;
        }

        SubParams(String roomId) {
            this.roomId = roomId;
        }
    }

    /**
     * Takes no input; it only runs the DAO's table-clearing call off the caller's thread.
     */
    private static class emptyTableAsyncTask extends AsyncTask<Void, Void, Void> {

        private ChatMessageDao mAsyncTaskDao;

        emptyTableAsyncTask(ChatMessageDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final Void... params) {
            mAsyncTaskDao.emptyTable();
            return null;
        }
    }
}
