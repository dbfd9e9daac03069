/*
 * Caches user records locally by running each UserDao call, taken from UserRoomDatabase, on its
 * own AsyncTask. Single-field updates pack their values into a MyUser carrier, because each task
 * takes one parameter type. Reads call get() and block until the query ends, printing any
 * exception and returning null. Writes start their task and return at once. update is the
 * exception: it queries the DAO directly on the caller's thread before deciding whether to insert.
 */
package com.renletec.android.pizaiyang.repo;

import android.app.Application;
import android.os.AsyncTask;

import com.renletec.android.pizaiyang.db.User.User;
import com.renletec.android.pizaiyang.db.User.UserDao;
import com.renletec.android.pizaiyang.db.User.UserRoomDatabase;

import java.util.List;

public class UserRepository {
    /**
     * Shared by all tasks and also used directly by update, so it is the same DAO on both the
     * background and the calling thread.
     */
    private UserDao mUserDao;

    public UserRepository(Application application) {
        UserRoomDatabase db = UserRoomDatabase.getDatabase(application);
        mUserDao = db.userDao();
    }

    public User get(String userId) {
        try {
            // The return sits inside the try, so null comes back both when the DAO finds nothing
            // and when waiting fails.
            return new getAsyncTask(mUserDao).execute(userId).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<User> getSearchUserCache() {
        try {
            // Started with no arguments. Its task declares String parameters but ignores them.
            return new getSearchUserCacheAsyncTask(mUserDao).execute().get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void updateFollowed(Boolean isFollowed, String userId) {
        try {
            // The two-argument constructor stores the flag in isFollowed, which is the field the
            // follow task reads.
            MyUser myUser = new MyUser(isFollowed, userId);
            new updateFollowedAsyncTask(mUserDao).execute(myUser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateIsFollowedBack(Boolean isFollowedBack, String userId) {
        try {
            // This constructor puts the value into isFollowed. The task reads isFollowedBack
            // instead, so the next line must copy it there, or the DAO would receive null.
            MyUser myUser = new MyUser(isFollowedBack, userId);
            myUser.isFollowedBack = isFollowedBack;
            new updateIsFollowedBackAsyncTask(mUserDao).execute(myUser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updatePid(String pid, String userId) {
        try {
            // The pid task reads only pid and userId, so the one-argument constructor plus this
            // field is enough.
            MyUser myUser = new MyUser(userId);
            myUser.pid = pid;
            new updatePidAsyncTask(mUserDao).execute(myUser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateUserName(String userId, String userName) {
        try {
            MyUser myUser = new MyUser(userId);
            myUser.userId = userId;
            // The task passes username first and userId second, the reverse of this method's
            // parameters.
            myUser.username = userName;
            new updateUserNameAsyncTask(mUserDao).execute(myUser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateSignature(String signature, String userId) {
        try {
            MyUser myUser = new MyUser(userId);
            myUser.signature = signature;
            new updateSignatureAsyncTask(mUserDao).execute(myUser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void insert (User user) {
        new insertAsyncTask(mUserDao).execute(user);
    }

    public void update (User user) {
        // Runs on the calling thread, not on a task. Only an absent user is inserted; an existing
        // row is left unchanged by this method.
        User one = mUserDao.getUser(user.getUserId());
        if ( one == null) {
            // insert does not wait, so two quick update calls for the same new user can both find
            // no row and both insert.
            insert(user);
        }
    }


    /**
     * Marks the given user in the search cache asynchronously; see getSearchUserCache for
     * reading it back.
     */
    public void updateUserIsSearchCache(String userId) {
        try {
            // Not awaited, so getSearchUserCache called right after may not yet include this user.
            new updateUserIsSearchCacheAsyncTask(mUserDao).execute(userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteAll () {
        // Returns before the rows are deleted, so reads issued straight after can still return
        // users.
        new deleteAsyncTask(mUserDao).execute();
    }

    public void updateUsernameImageUrl(String userId, String username, String imgUrl) {
        try {
            MyUser myUser = new MyUser(userId, username, imgUrl);
            new updateUsernameImageUrlAsyncTask(mUserDao).execute(myUser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries values into the update tasks. Each constructor sets a different subset of fields,
     * and the rest stay null.
     */
    private static class MyUser {
        String userId;
        Boolean isFollowed;
        Boolean isFollowedBack;
        String pid;
        String username;
        String imgUrl;
        String signature;

        MyUser(Boolean isFollowed, String userId) {
            this.userId = userId;
            this.isFollowed = isFollowed;
        }

        MyUser(String userId) {
            this.userId = userId;
        }

        MyUser(String userId, String userName, String imgUrl) {
            this.userId = userId;
            this.username = userName;
            this.imgUrl = imgUrl;
        }
    }

    private static class getAsyncTask extends AsyncTask<String,Void,User> {
        private UserDao mAsyncTaskDao;

        getAsyncTask(UserDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected User doInBackground(final String... params){
            // Uses only the first id; an empty argument list throws in the background, which the
            // caller sees as null.
            return mAsyncTaskDao.getUser(params[0]);
        }
    }

    private static class getSearchUserCacheAsyncTask extends AsyncTask<String,Void,List<User>> {
        private UserDao mAsyncTaskDao;

        getSearchUserCacheAsyncTask(UserDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected List<User> doInBackground(final String... params){
            // The parameters are unused; the cache query takes no input.
            return mAsyncTaskDao.getSearchUserCache();
        }
    }

    private static class updateUserIsSearchCacheAsyncTask extends AsyncTask<String, Void, Void> {
        private UserDao mAsyncTaskDao;
        updateUserIsSearchCacheAsyncTask(UserDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final String... params) {
            mAsyncTaskDao.updateUserIsSearchCache(params[0]);
            return null;
        }
    }


    private static class insertAsyncTask extends AsyncTask<User, Void, Void> {
        private UserDao mAsyncTaskDao;
        insertAsyncTask(UserDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final User... params) {
            // Only the first User passed to execute is inserted.
            mAsyncTaskDao.insert(params[0]);
            return null;
        }
    }

    private static class deleteAsyncTask extends AsyncTask<Void, Void, Void> {
        private UserDao mAsyncTaskDao;
        deleteAsyncTask(UserDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final Void... params) {
            mAsyncTaskDao.deleteAll();
            return null;
        }
    }

    private static class updatePidAsyncTask extends AsyncTask<MyUser, Void, Void> {
        private UserDao mAsyncTaskDao;
        updatePidAsyncTask(UserDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final MyUser... params) {
            // Value first and userId second, the same order used by the signature, follow and
            // follow-back tasks.
            mAsyncTaskDao.updatePid(params[0].pid, params[0].userId);
            return null;
        }
    }

    private static class updateUserNameAsyncTask extends AsyncTask<MyUser, Void, Void> {
        private UserDao mAsyncTaskDao;
        updateUserNameAsyncTask(UserDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final MyUser... params) {
            mAsyncTaskDao.updateUserName(params[0].username, params[0].userId);
            return null;
        }
    }

    private static class updateSignatureAsyncTask extends AsyncTask<MyUser, Void, Void> {
        private UserDao mAsyncTaskDao;
        updateSignatureAsyncTask(UserDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final MyUser... params) {
            mAsyncTaskDao.updateSignature(params[0].signature, params[0].userId);
            return null;
        }
    }

    private static class updateFollowedAsyncTask extends AsyncTask<MyUser, Void, Void> {
        private UserDao mAsyncTaskDao;
        updateFollowedAsyncTask(UserDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final MyUser... params) {
            mAsyncTaskDao.updateIsFollowed(params[0].isFollowed, params[0].userId);
            return null;
        }
    }

    private static class updateIsFollowedBackAsyncTask extends AsyncTask<MyUser, Void, Void> {
        private UserDao mAsyncTaskDao;
        updateIsFollowedBackAsyncTask(UserDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final MyUser... params) {
            mAsyncTaskDao.updateIsFollowedBack(params[0].isFollowedBack, params[0].userId);
            return null;
        }
    }

    private static class updateUsernameImageUrlAsyncTask extends AsyncTask<MyUser, Void, Void> {
        private UserDao mAsyncTaskDao;
        updateUsernameImageUrlAsyncTask(UserDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final MyUser... params) {
            // Unlike the other update tasks, userId comes first here, followed by the username and
            // the image URL.
            mAsyncTaskDao.updateUserNameImageUrl(params[0].userId, params[0].username, params[0].imgUrl);
            return null;
        }
    }
}
