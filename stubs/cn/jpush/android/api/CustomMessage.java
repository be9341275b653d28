// Stand-in for the JPush SDK's custom (in-app) message (no JPush SDK is served here).
package cn.jpush.android.api;

public class CustomMessage {
    public String message;
}
