// Stand-in for the Weibo SDK: a message to post on Weibo.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public TextObject mediaObject;
}
