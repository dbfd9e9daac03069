/*
 * Keeps the user's chat subscriptions in a local table by running each SubscriptionDao call on its
 * own AsyncTask. Values for a call are packed into one SubParams or passed as a single string,
 * because each task takes one parameter type. insert, delete and emptyTable return without
 * waiting. Reads and the update methods call get(), so the caller blocks until the DAO call ends,
 * and a read after an update sees the new value. Exceptions while waiting are printed and
 * swallowed.
 */
package com.renletec.android.pizaiyang.repo;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.os.AsyncTask;

import com.renletec.android.pizaiyang.db.Subscription.Subscription;
import com.renletec.android.pizaiyang.db.Subscription.SubscriptionDao;
import com.renletec.android.pizaiyang.db.Subscription.SubscriptionRoomDatabase;

import java.util.List;

public class SubscriptionRepository {
    /**
     * Obtained once from SubscriptionRoomDatabase and shared by every task started from this
     * repository.
     */
    private SubscriptionDao mSubsDao;

    public SubscriptionRepository(Application application) {
        SubscriptionRoomDatabase db = SubscriptionRoomDatabase.getDatabase(application);
        mSubsDao = db.subscriptionDao();
    }

    public void delete (String roomId) {
        try {
            // The result is never awaited, so the catch only sees exceptions thrown by starting
            // the task. A failure inside doInBackground does not reach this method.
            new deleteAsyncTask(mSubsDao).execute(roomId);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void insert (Subscription subscription) {
        new insertAsyncTask(mSubsDao).execute(subscription);
    }

    /**
     * Each public method fills only the fields its task reads. The other fields keep Java
     * defaults: null for references and Boolean, and 0 for the numbers.
     */
    private static class SubParams {
        String userId;
        String roomId;
        String message;
        String lastMessageId;
        long times;
        Boolean isSubScribed;
        int unread;
        int greeting1;
        int greeting2;

        List<String> mutedUserIds;
        List<String> bannedUserIds;

        SubParams (String roomId) {
            this.roomId = roomId;
        }

        /**
         * Both update and lookup tasks identify a row by this userId and roomId pair, so every
         * caller that builds SubParams uses this constructor.
         */
        SubParams (String userId, String roomId) {
            this.userId = userId;
            this.roomId = roomId;
        }
    }


    public LiveData<List<Subscription>> getSubscriptions(String userId) {
        LiveData<List<Subscription>> results = null;
        try {
            // The task's result is the LiveData object the DAO returns, and get() waits only for
            // that object. List values reach the caller later, through whatever observes the
            // LiveData.
            results = new getSubsAsyncTask(mSubsDao).execute(userId).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }

    public LiveData<Integer> getChatMessageUnreadLiveData(String userId) {
        LiveData<Integer> result = null;
        try {
            // Returns null when waiting fails, so code that observes the result must check it
            // before subscribing.
            result = new getChatMessageUnreadLiveDataAsyncTask(mSubsDao).execute(userId).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public Integer getChatMessageUnreadNum(String userId) {
        Integer result = null;
        try {
            // Null on failure. Unboxing the result to int without a check then throws
            // NullPointerException.
            result = new getChatMessageUnreadNumAsyncTask(mSubsDao).execute(userId).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void updateLastMessageIdAndMessageText(String userId, String roomId, String lastMessageId, String message, long times) {
        try {
            SubParams params = new SubParams(userId, roomId);
            params.message = message;
            params.lastMessageId = lastMessageId;
            params.times = times;
            // Unlike insert, this waits for the write through get(), so the new last message is
            // stored before the method returns.
            new updateLastMessageIdAndMessageTextAsyncTask(mSubsDao).execute(params).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Subscription getSubscription(String userId, String roomId) {
        Subscription sub = null;
        try {
            SubParams params = new SubParams(userId, roomId);
            // Returns whatever the DAO finds for the pair, or null if the wait throws.
            sub = new getSubAsyncTask(mSubsDao).execute(params).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sub;
    }

    public void updateUnreadNum(String userId, String roomId, int unread) {
        try {
            SubParams params = new SubParams(userId, roomId);
            // The count is passed on unchecked, so negative or oversized values reach the DAO as
            // given.
            params.unread =unread;
            new updateUnreadNum(mSubsDao).execute(params).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateGreetingdNum(String userId, String roomId, int greeting1, int greeting2) {
        try {
            SubParams params = new SubParams(userId, roomId);
            params.greeting1 = greeting1;
            params.greeting2 = greeting2;
            // Both greeting counts travel together in one SubParams and are written by a single
            // DAO call.
            new updateGreetingNum(mSubsDao).execute(params).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateIsSubscribed(String userId, String roomId, Boolean isSubscribed) {
        try {
            SubParams params = new SubParams(userId, roomId);
            // A null Boolean is carried through to the DAO unchanged.
            params.isSubScribed = isSubscribed;
            new updateIsSubscribed(mSubsDao).execute(params).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void emptyTable() {
        // Not awaited, so a read started right after this call may still see old rows.
        new emptyTableAsyncTask(mSubsDao).execute();
    }

    private static class getSubAsyncTask extends AsyncTask<SubParams, Void, Subscription> {
        private SubscriptionDao mAsyncTaskDao;

        getSubAsyncTask(SubscriptionDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Subscription doInBackground(final SubParams... subParams){
            // Only the first SubParams is used; both of its identifiers must be set or the DAO
            // receives null.
            return mAsyncTaskDao.get(subParams[0].userId, subParams[0].roomId);

        }
    }

    private static class updateLastMessageIdAndMessageTextAsyncTask extends AsyncTask<SubParams, Void, Void> {
        private SubscriptionDao mAsyncTaskDao;

        updateLastMessageIdAndMessageTextAsyncTask(SubscriptionDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final SubParams... subParams){
            // Reads all five fields filled by updateLastMessageIdAndMessageText. Here message is
            // passed before lastMessageId, which is the reverse of that method's parameter order.
            mAsyncTaskDao.updateLastMessageIdAndMessageText(subParams[0].userId, subParams[0].roomId, subParams[0].message, subParams[0].lastMessageId, subParams[0].times);
            return null;
        }
    }

    private static class getChatMessageUnreadLiveDataAsyncTask extends AsyncTask<String, Void, LiveData<Integer>> {
        private SubscriptionDao mAsyncTaskDao;

        getChatMessageUnreadLiveDataAsyncTask(SubscriptionDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected LiveData<Integer> doInBackground(final String... userIds){
            // Returns the DAO's LiveData object directly, so no unread count is read in this
            // background step.
            return mAsyncTaskDao.getChatMessageUnreadLiveData(userIds[0]);

        }
    }

    private static class getChatMessageUnreadNumAsyncTask extends AsyncTask<String, Void, Integer> {
        private SubscriptionDao mAsyncTaskDao;

        getChatMessageUnreadNumAsyncTask(SubscriptionDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Integer doInBackground(final String... userIds){
            // Unlike the LiveData variant, this returns a single count read at the moment the task
            // runs.
            return mAsyncTaskDao.getChatMessageUnreadNum(userIds[0]);

        }
    }

    private static class getSubsAsyncTask extends AsyncTask<String, Void, LiveData<List<Subscription>>> {
        private SubscriptionDao mAsyncTaskDao;

        getSubsAsyncTask(SubscriptionDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected LiveData<List<Subscription>> doInBackground(final String... userIds){
            return mAsyncTaskDao.getSubscriptions(userIds[0]);

        }
    }

    private static class emptyTableAsyncTask extends AsyncTask<Void, Void, Void> {
        private SubscriptionDao mAsyncTaskDao;
        emptyTableAsyncTask(SubscriptionDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final Void... params) {
            mAsyncTaskDao.emptyTable();
            return null;
        }
    }

    private static class deleteAsyncTask extends AsyncTask<String, Void, Void> {
        private SubscriptionDao mAsyncTaskDao;
        deleteAsyncTask(SubscriptionDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final String... roomIds) {
            // Deletion is keyed by the room id alone; no user id is passed.
            mAsyncTaskDao.delete(roomIds[0]);
            return null;
        }
    }

    private static class insertAsyncTask extends AsyncTask<Subscription, Void, Void> {
        private SubscriptionDao mAsyncTaskDao;
        insertAsyncTask(SubscriptionDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final Subscription... subs) {
            mAsyncTaskDao.insert(subs[0]);
            return null;
        }
    }

    /**
     * These task classes share names with the public update methods but are separate nested
     * classes. Each is created afresh per call, because an AsyncTask runs only once.
     */
    private static class updateUnreadNum extends AsyncTask<SubParams, Void, Void> {
        private SubscriptionDao mAsyncTaskDao;
        updateUnreadNum(SubscriptionDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final SubParams... params) {
            // userId and roomId come from the two-argument constructor, and unread comes from the
            // field set just before execute.
            mAsyncTaskDao.updateUnreadNum(params[0].userId, params[0].roomId, params[0].unread);
            return null;
        }
    }

    private static class updateGreetingNum extends AsyncTask<SubParams, Void, Void> {
        private SubscriptionDao mAsyncTaskDao;
        updateGreetingNum(SubscriptionDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final SubParams... params) {
            mAsyncTaskDao.updateGreetingNum(params[0].userId, params[0].roomId, params[0].greeting1, params[0].greeting2);
            return null;
        }
    }

    private static class updateIsSubscribed extends AsyncTask<SubParams, Void, Void> {
        private SubscriptionDao mAsyncTaskDao;
        updateIsSubscribed(SubscriptionDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final SubParams... params) {
            // isSubScribed is the only Boolean field in SubParams, and it is left null unless
            // updateIsSubscribed sets it.
            mAsyncTaskDao.updateIsSubscribed(params[0].userId, params[0].roomId, params[0].isSubScribed);
            return null;
        }
    }
}
