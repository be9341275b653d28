/*
 * Turns a JPush alias request into a call to setAlias, deleteAlias or getAlias, chosen by the
 * bean's action code. The caller's sequence number is passed through so JPush can match its answer
 * to the request. One shared instance serves all callers, and the bean carries the action, the
 * alias and a flag marking it as an alias request.
 */
package com.ralnetor.ly_app.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * 别名操作：hands each action to JPush with its sequence number.
 */
public class TagAliasOperatorHelper {
    public static final int ACTION_SET = 2;
    public static final int ACTION_DELETE = 3;
    public static final int ACTION_GET = 5;
    public static int sequence = 1;
    private static final TagAliasOperatorHelper instance = new TagAliasOperatorHelper();

    public static TagAliasOperatorHelper getInstance() {
        return instance;
    }

    public void handleAction(Context context, int sequence, TagAliasBean tagAliasBean) {
        // Beans not marked as alias actions are dropped without any call to JPush.
        if (!tagAliasBean.isAliasAction) {
            return;
        }
        // Any action other than 2, 3 or 5 falls through the switch and does nothing.
        switch (tagAliasBean.action) {
            case ACTION_SET:
                JPushInterface.setAlias(context, sequence, tagAliasBean.alias);
                break;
            case ACTION_DELETE:
                JPushInterface.deleteAlias(context, sequence);
                break;
            case ACTION_GET:
                JPushInterface.getAlias(context, sequence);
                break;
        }
    }

    public static class TagAliasBean {
        public int action;
        public String alias;
        public boolean isAliasAction;
    }
}
