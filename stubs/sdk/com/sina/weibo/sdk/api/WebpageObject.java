/*
 * Stand-in for the Weibo 4.x SDK's WebpageObject: the web page part of a Weibo share (the app
 * sets none of its fields).
 */
package com.sina.weibo.sdk.api;

public class WebpageObject {
}
