/*
 * A single-method listener that receives a tag naming the JavaScript call that happened.
 */
package com.ralnetor.ly_app.view;

public interface    WebViewJavaScriptFunction {

    /**
     * js方法被调用时回调
     */
    public void onJsFunctionCalled(String tag);
}
