package com.renletec.android.pizaiyang.eventbus;

/*
    Posted by PizaiyangNotificationReceiver when a notification arrives,
    to refresh the red dot number.
 */
public class RefreshRedDotNum {
}
