package com.ralnetor.ly_app.jpush;

import com.ralnetor.ly_app.app.MyApplication;

public class SetTagAlias {
    /**
     * Starts at -1, so an unknown name on the first call passes -1 as the action.
     */
    static int action = -1;
    // 按动作名设置别名操作；未知动作名时沿用上一次的动作
    public static void onTagAliasAction(String videoCode, String uuid) {
        // A null videoCode throws NullPointerException here.
        switch (videoCode) {
            case "ACTION_DELETE":
                action = 3;
                break;
            case "ACTION_SET":
                action = 2;
                break;
            case "ACTION_GET":
                action = 5;
                break;
        }
        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        tagAliasBean.action = action;
        // Each call takes a new sequence number, which is passed to handleAction below.
        TagAliasOperatorHelper.sequence++;
        tagAliasBean.alias = uuid;

        tagAliasBean.isAliasAction = true;

        TagAliasOperatorHelper.getInstance().handleAction(MyApplication.instance, TagAliasOperatorHelper.sequence, tagAliasBean);
    }

}
