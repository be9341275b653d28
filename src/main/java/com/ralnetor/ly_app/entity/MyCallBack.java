/*
 * Empty xUtils request callback, so callers can subclass it and override only the events they
 * handle.
 */
package com.ralnetor.ly_app.entity;

import org.xutils.common.Callback;

public class MyCallBack<ResultType> implements Callback.CommonCallback<ResultType>{
    @Override
    public void onSuccess(ResultType model) {
    }

    @Override
    public void onError(Throwable throwable, boolean b) {
    }

    @Override
    public void onCancelled(Callback.CancelledException e) {
    }

    @Override
    public void onFinished() {
    }
}
