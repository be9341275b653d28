// Stand-in for the Weibo SDK's message (only its newer API is served here).
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public WebpageObject mediaObject;
}
