/*
 * Stand-in for the Alibaba feedback SDK's ErrorCode: the kind of a feedback error. The stand-in
 * feedback service never fails, so it defines no codes.
 */
package com.alibaba.sdk.android.feedback.util;

public enum ErrorCode {
}
