/*
 * Builds a JPush alias request from an action name and an alias, gives it a new sequence number
 * and hands it to the helper.
 */
package com.ralnetor.ly_app.jpush;

import com.ralnetor.ly_app.app.MyApplication;

public class SetTagAlias {
    /**
     * Shared across calls and starts at -1, so an unknown name on the first call sends -1 as the
     * action.
     */
    static int action = -1;
    // 按动作名设置别名操作；未知动作名时沿用上一次的动作
    public static void onTagAliasAction(String actionName, String uuid) {
        // A null actionName throws NullPointerException here.
        switch (actionName) {
            case "ACTION_DELETE":
                action = TagAliasOperatorHelper.ACTION_DELETE;
                break;
            case "ACTION_SET":
                action = TagAliasOperatorHelper.ACTION_SET;
                break;
            case "ACTION_GET":
                action = TagAliasOperatorHelper.ACTION_GET;
                break;
        }
        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        tagAliasBean.action = action;
        // Incremented before use, so each request carries a new number: for example 5 becomes 6,
        // and 6 is sent.
        TagAliasOperatorHelper.sequence++;
        tagAliasBean.alias = uuid;

        tagAliasBean.isAliasAction = true;

        // The application instance is non-null only once main-process init has run.
        TagAliasOperatorHelper.getInstance().handleAction(MyApplication.instance, TagAliasOperatorHelper.sequence, tagAliasBean);
    }

}
