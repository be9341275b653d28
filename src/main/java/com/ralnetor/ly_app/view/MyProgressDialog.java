/*
 * Shows a bare spinner in a transparent-themed dialog that the back key cannot dismiss. Code that
 * shows it must therefore also dismiss it.
 */
package com.ralnetor.ly_app.view;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

import com.ralnetor.ly_app.R;

/**
 * 加载中对话框
 */
public class MyProgressDialog extends Dialog {
    public MyProgressDialog(Activity activity) {
        super(activity, R.style.Theme_Transparent);
        setContentView(new ProgressBar(activity));
        setCancelable(false);
    }
}
