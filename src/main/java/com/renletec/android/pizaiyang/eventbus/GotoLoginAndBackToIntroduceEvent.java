/*
 * Marker class with no fields; an instance carries only its type.
 */
package com.renletec.android.pizaiyang.eventbus;

public class GotoLoginAndBackToIntroduceEvent {
}
