/*
 * Stand-in for the Weibo 4.x SDK's TextObject: the title and text of a Weibo share.
 */
package com.sina.weibo.sdk.api;

public class TextObject {

    public String title;
    public String text;
}
