/*
 * Keeps a local table of stories by running each StoryDao call, taken from StoryRoomDatabase, on
 * its own AsyncTask. Writes (insert, emptyTable, updateIsFollowingStory) start their task and
 * return without waiting, so a read issued straight after one may not see its effect yet. Reads
 * start a task and then call get(), which blocks the calling thread until the query finishes. Any
 * exception while waiting is printed and replaced by a default value. Every nested task holds only
 * the shared DAO and reads only the first value passed to execute.
 */
package com.renletec.android.pizaiyang.repo;

import android.app.Application;
import android.os.AsyncTask;

import com.renletec.android.pizaiyang.db.Story.Story;
import com.renletec.android.pizaiyang.db.Story.StoryDao;
import com.renletec.android.pizaiyang.db.Story.StoryRoomDatabase;

import java.util.List;

public class StoryRepository {
    /**
     * Set once in the constructor and handed to every task, so all tasks work against the same
     * database instance.
     */
    private StoryDao mStoryDao;

    public StoryRepository(Application application) {
        StoryRoomDatabase db = StoryRoomDatabase.getDatabase(application);
        mStoryDao = db.storyDao();
    }

    public void insert (Story story) {
        new insertStoryAsyncTask(mStoryDao).execute(story);
    }

    public void emptyTable() {
        new emptyTableAsyncTask(mStoryDao).execute();
    }

    public void updateIsFollowingStory(Boolean isFollowingStory, String storyId) {
        // Only storyId and isFollowingStory are set, because the update task reads just those two
        // fields from this Story. The object exists only to carry both values through AsyncTask's
        // single parameter type.
        Story story = new Story();
        story.setIsFollowingStory(isFollowingStory);
        story.setStoryId(storyId);
        new updateIsFollowingStoryAsyncTask(mStoryDao).execute(story);
    }

    public Boolean getIsFollowingStory(String storyId) {
        // False is returned only when waiting on the task throws; otherwise the DAO's value is
        // passed through as it is.
        Boolean isFollowingStory = false;
        try {
            // get() blocks until doInBackground returns, so a call from the main thread stalls it
            // for the length of the query.
            isFollowingStory = new getIsFollowingStoryAsyncTask(mStoryDao).execute(storyId).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isFollowingStory;
    }

    public Story get(String storyId) {
        // Stays null if waiting fails, so callers must handle a null story as well as a story the
        // DAO did not find.
        Story story = null;
        try {
            story = new getStoryAsyncTask(mStoryDao).execute(storyId).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return story;
    }

    public List<Story> loadNewStories() {
        // Null rather than an empty list when the task fails, so callers need a null check before
        // iterating.
        List<Story> stories = null;
        try {
            stories = new loadNewStoryAsyncTask(mStoryDao).execute().get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stories;
    }

    private static class getIsFollowingStoryAsyncTask extends AsyncTask<String,Void,Boolean> {
        private StoryDao mAsyncTaskDao;

        getIsFollowingStoryAsyncTask(StoryDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Boolean doInBackground(final String... params){
            // Only params[0] is read. Calling execute with no id throws inside the background
            // thread, and get() rethrows that, so the caller receives false.
            return mAsyncTaskDao.getIsFollowingStory(params[0]);

        }
    }

    private static class getStoryAsyncTask extends AsyncTask<String,Void,Story> {
        private StoryDao mAsyncTaskDao;

        getStoryAsyncTask(StoryDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Story doInBackground(final String... params){
            return mAsyncTaskDao.getStory(params[0]);

        }
    }

    private static class loadNewStoryAsyncTask extends AsyncTask<Void, Void, List<Story>> {
        private StoryDao mAsyncTaskDao;

        loadNewStoryAsyncTask(StoryDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected List<Story> doInBackground(final Void... params){
            return mAsyncTaskDao.loadNewStories();

        }
    }

    private static class updateIsFollowingStoryAsyncTask extends AsyncTask<Story,Void,Void> {
        private StoryDao mAsyncTaskDao;

        updateIsFollowingStoryAsyncTask(StoryDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final Story... params) {
            // Both values come from the carrier Story built by updateIsFollowingStory. The setters
            // there must fill exactly the fields read here.
            mAsyncTaskDao.updateIsFollowingStory(params[0].getIsFollowingStory(), params[0].getStoryId());
            return null;
        }
    }

    private static class emptyTableAsyncTask extends AsyncTask<Void, Void, Void>{
        private StoryDao mAsyncTaskDao;

        emptyTableAsyncTask(StoryDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final Void... params){
            mAsyncTaskDao.emptyTable();
            return null;
        }
    }

    private static class insertStoryAsyncTask extends AsyncTask<Story, Void, Void>{
        private StoryDao mAsyncTaskDao;

        insertStoryAsyncTask(StoryDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final Story... params){
            mAsyncTaskDao.insert(params[0]);
            return null;
        }
    }
}
