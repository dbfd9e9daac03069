/*
 * Stand-in for the Weibo 4.x SDK's WeiboMultiMessage: the text, picture and web page of one share.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
    public WebpageObject mediaObject;
}
