/*
 * Event carrying one public activityName field, set after construction.
 */
package com.renletec.android.pizaiyang.eventbus;

public class ChatMessageListEvent {
    public String activityName;
}
