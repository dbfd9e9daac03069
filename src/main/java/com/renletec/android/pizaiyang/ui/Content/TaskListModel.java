/*
 * Holds one task entry, built either directly from a name, a bonus and a collected state, or from
 * a server JSON object.
 */
package com.renletec.android.pizaiyang.ui.Content;

import org.json.JSONObject;

class TaskListModel {
    String nodeId;
    String taskName;
    String bonus;
    int isCollectedState;
    int level;
    int action;
    long updatedAt;
    String taskId, userId, storyId, parentId;
    /**
     * Sets only these three fields; the ids, level, action and updatedAt keep their Java defaults.
     */
    TaskListModel(String taskName, String bonus, int state) {
        this.taskName = taskName;
        this.bonus = bonus;
        this.isCollectedState = state;
    }

    /**
     * The opt* getters do not throw on a missing key; they return their defaults instead. taskName
     * is filled from the "description" key.
     */
    TaskListModel(JSONObject object) {
        taskName = object.optString("description");
        bonus = object.optString("bonus");
        taskId = object.optString("taskId");

        userId = object.optString("userId");
        storyId = object.optString("storyId");
        parentId = object.optString("parentId");

        level = object.optInt("level");
        action = object.optInt("action");
        isCollectedState = object.optInt("isCollectedState");
        updatedAt = object.optLong("updatedAt");
    }
}
