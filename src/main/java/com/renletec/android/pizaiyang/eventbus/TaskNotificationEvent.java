/*
 * Posted by the receiver on task-notification taps, naming NodeActivity or RootActivity.
 */
package com.renletec.android.pizaiyang.eventbus;

public class TaskNotificationEvent {
    public String activityName;
    public TaskNotificationEvent(String activityName) {
        this.activityName = activityName;
    }
}
