/*
 * Plugs into xUtils HTTP requests and turns each response body into the requested result type with
 * Gson, after logging the raw body. checkResponse accepts every response as is.
 */
package com.ralnetor.ly_app.entity;

import android.util.Log;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

public class JsonResponseParser implements ResponseParser {
    @Override
    public void checkResponse(UriRequest request) throws Throwable {
    }
    @Override
    public Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable {
        Log.i("JsonResult", "result: " + result);
        // Uses resultType rather than resultClass, so generic arguments such as a list's element
        // type survive parsing.
        return new Gson().fromJson(result, resultType);
    }
}
