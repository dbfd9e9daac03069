/*
 * Fieldless marker class; an instance conveys nothing beyond its type.
 */
package com.renletec.android.pizaiyang.eventbus;

public class ThirdLoginEvent {
}
