/*
 * Wraps the DAO obtained from NodeRoomDatabase so that each call runs in its own static AsyncTask.
 * Inserts, clearing the table, upvote changes and follow-state changes are queued and return at
 * once. Single-node, new-node, deepest-level and deepest-node lookups block on get() and return
 * null if anything throws. Tasks accept one varargs parameter, so two-value updates travel in a
 * small carrier object (MyUpvote, MyUpvotes or a throwaway Node). Since execute() uses AsyncTask's
 * default serial executor, queued writes finish before any later read.
 */
package com.renletec.android.pizaiyang.repo;

import android.app.Application;
import android.os.AsyncTask;

import com.renletec.android.pizaiyang.db.Node.Node;
import com.renletec.android.pizaiyang.db.Node.NodeDao;
import com.renletec.android.pizaiyang.db.Node.NodeRoomDatabase;

import java.util.List;

public class NodeRepository {

    /**
     * Passed into every task's constructor, since the static tasks cannot reach this field
     * themselves.
     */
    private NodeDao mNodeDao;

    public NodeRepository(Application application) {
        NodeRoomDatabase db = NodeRoomDatabase.getDatabase(application);
        mNodeDao = db.nodeDao();
    }

    /**
     * Fire-and-forget: the node is written on the worker thread after this returns.
     */
    public void insert(Node node) {
        new insertNodeAsyncTask(mNodeDao).execute(node);
    }

    public void emptyTable(){
        new emptyTableAsyncTask(mNodeDao).execute();
    }

    /**
     * Blocks until the lookup ends; null means either no such node or a failed wait.
     */
    public Node get(String nodeId){
        try {
            return new getNodeAsyncTask(mNodeDao).execute(nodeId).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The time string goes to the DAO unchanged. Callers get null on failure, which differs from
     * an empty list for no matches.
     */
    public List<Node> loadNewNodes(String time){
        try{
            return new loadNewNodeAsyncTask(mNodeDao).execute(time).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The try only guards building the carrier and queueing the task; errors inside the DAO update
     * occur later on the worker thread and are not caught here.
     */
    public void updateUpvoteStatus(String nodeId, boolean upvoteStatus){
        try{
            MyUpvote myUpvote = new MyUpvote(nodeId, upvoteStatus);
            new updateUpvoteStatusAsyncTask(mNodeDao).execute(myUpvote);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the given total through the DAO rather than adding to the current count; it is queued
     * like the status update.
     */
    public void updateUpvoteNumber(String nodeId, Integer upVotes){
        try{
            MyUpvotes myUpvotes = new MyUpvotes(nodeId, upVotes);
            new updateUpvotesAsyncTask(mNodeDao).execute(myUpvotes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The DAO reports the level as a String, and null is returned if the wait fails.
     */
    public String getDeepestLevel(String storyId){
        try{
            return new getNodeDeepestLevelAsyncTask(mNodeDao).execute(storyId).get();
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Blocks like getDeepestLevel, but returns the whole node instead of only its level.
     */
    public Node getDeepestNode(String storyId){
        try {
            return new getNodeDeepestNodeAsyncTask(mNodeDao).execute(storyId).get();
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }


    public void updateIsFollowingStory(Boolean isFollowingStory, String storyId){
        // This Node is never stored; it only carries isFollowingStory and storyId into the task,
        // which reads just those two fields.
        Node node = new Node();
        node.setIsFollowingStory(isFollowingStory);
        node.setStoryId(storyId);
        new updateIsFollowingStoryAsyncTask(mNodeDao).execute(node);
    }

    /**
     * Runs the deepest-node query for the story id passed to execute().
     */
    private static class getNodeDeepestNodeAsyncTask extends AsyncTask<String, Void, Node>{

        private NodeDao mAsyncTaskDao;

        getNodeDeepestNodeAsyncTask(NodeDao dao){
            mAsyncTaskDao = dao;
        }

        @Override
        protected Node doInBackground(final String... params) {
            return mAsyncTaskDao.getNodeDeepest(params[0]);
        }
    }

    /**
     * Runs the deepest-level query and returns its String unchanged.
     */
    private static class getNodeDeepestLevelAsyncTask extends AsyncTask<String, Void, String>{

        private NodeDao mAsyncTaskDao;

        getNodeDeepestLevelAsyncTask(NodeDao dao){
            mAsyncTaskDao = dao;
        }

        @Override
        protected String doInBackground(final String... params) {
            return mAsyncTaskDao.getNodeDeepestLevel(params[0]);
        }
    }

    /**
     * Writes the first node passed to execute(); any further arguments are ignored.
     */
    private static class insertNodeAsyncTask extends AsyncTask<Node, Void, Void> {
        private NodeDao mAsyncTaskDao;
        insertNodeAsyncTask(NodeDao dao){ mAsyncTaskDao = dao; }

        @Override
        protected Void doInBackground(final Node... params) {
            mAsyncTaskDao.insert(params[0]);
            return null;
        }
    }

    private static class updateIsFollowingStoryAsyncTask extends AsyncTask<Node, Void, Void> {
        private NodeDao mAsyncTaskDao;
        updateIsFollowingStoryAsyncTask(NodeDao dao){ mAsyncTaskDao = dao; }

        @Override
        protected Void doInBackground(final Node... params) {
            // Unpacks the carrier Node back into the two values the DAO update expects, keyed by
            // story id.
            mAsyncTaskDao.updateIsFollowingNode(params[0].getIsFollowingStory(), params[0].getStoryId());
            return null;
        }
    }

    private static class updateUpvotesAsyncTask extends AsyncTask<MyUpvotes, Void, Void>{
        private NodeDao mAsyncTaskDao;
        updateUpvotesAsyncTask(NodeDao dao){ mAsyncTaskDao = dao; }

        @Override
        protected Void doInBackground(MyUpvotes... myUpvotes) {
            // Passes the node id and upvote total from the carrier straight to the DAO.
            mAsyncTaskDao.updateUpvoteNumber(myUpvotes[0].nodeId, myUpvotes[0].upvotes);
            return null;
        }
    }

    private static class updateUpvoteStatusAsyncTask extends AsyncTask<MyUpvote, Void, Void>{
        private  NodeDao mAsyncTaskDao;
        updateUpvoteStatusAsyncTask(NodeDao dao){
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(MyUpvote... myUpvotes) {
            // Passes the node id and upvote status from the carrier straight to the DAO.
            mAsyncTaskDao.updateUpvoteStatus(myUpvotes[0].nodeId, myUpvotes[0].upvoteStatus);
            return null;
        }
    }

    /**
     * Result is whatever list the DAO returns for the given time string.
     */
    private static class loadNewNodeAsyncTask extends AsyncTask<String, Void, List<Node>>{
        private NodeDao mAsyncTaskDao;
        loadNewNodeAsyncTask(NodeDao dao){
            mAsyncTaskDao = dao;
        }

        @Override
        protected List<Node> doInBackground(String... params) {
            return mAsyncTaskDao.loadNewNodes(params[0]);
        }
    }

    /**
     * Looks up one node by the id passed to execute().
     */
    private static class getNodeAsyncTask extends AsyncTask<String, Void, Node> {
        private NodeDao mAsyncTaskDao;
        getNodeAsyncTask(NodeDao dao){
            mAsyncTaskDao = dao;
        }

        @Override
        protected Node doInBackground(String... params) {
            return mAsyncTaskDao.getNode(params[0]);
        }
    }

    /**
     * Takes no input; clears the table on the worker thread.
     */
    private static class emptyTableAsyncTask extends AsyncTask<Void, Void, Void>{
        private NodeDao mAsyncTaskDao;
        emptyTableAsyncTask(NodeDao dao){
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final Void... params) {
            mAsyncTaskDao.emptyTable();
            return null;
        }
    }

    /**
     * Carries a node id and an upvote status together, because the task accepts only one parameter
     * type.
     */
    private static class MyUpvote{
        String nodeId;
        boolean upvoteStatus;
        MyUpvote(String nodeId, boolean upvoteStatus){
            this.nodeId = nodeId;
            this.upvoteStatus = upvoteStatus;
        }
    }

    /**
     * Carries a node id and an upvote total for updateUpvotesAsyncTask, for the same
     * single-parameter reason as MyUpvote.
     */
    private static class MyUpvotes{
        String nodeId;
        Integer upvotes;
        MyUpvotes(String nodeId, Integer upvotes){
            this.nodeId = nodeId;
            this.upvotes = upvotes;
        }
    }
}
