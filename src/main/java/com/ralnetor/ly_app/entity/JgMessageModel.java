/*
 * Plain data holder for one push message: type code, passed-in parameter and title, with accessors
 * for parameter and title.
 */
package com.ralnetor.ly_app.entity;

public class JgMessageModel {
    private String typeCode;//消息类型
    private String pushParam;//带入参数
    private String title;//消息标题

    public String getPushParam() {
        return pushParam;
    }

    public void setPushParam(final String pushParam) {
        this.pushParam = pushParam;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }
}
