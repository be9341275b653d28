package com.ralnetor.ly_app.entity;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * Every answer of the backend; xUtils parses it with JsonResponseParser.
 */
@HttpResponse(parser = JsonResponseParser.class)
public class ResponseModel<T> {
    private String code;
    private T data;
    private List<T> list;

    public String getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public List<T> getList() {
        return list;
    }
}
