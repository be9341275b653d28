/*
 * Builds and immediately shows a non-cancelable, centred dialog around an inflated layout, and
 * hands the inflated view to callers through getView so they can wire up its buttons.
 */
package com.ralnetor.ly_app.update;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ralnetor.ly_app.R;

public class UpdateDialog {
    private AlertDialog dialog;
    private View view;
    private int layoutId;

    public UpdateDialog(Context context, int layoutId) {
        dialog = new AlertDialog.Builder(context,R.style.commDialog).create();
        view = View.inflate(context, layoutId, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // Neither a tap outside nor the back key closes it; only dismiss does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        // Set after show(), because show() creates the AlertDialog's own content and this call
        // replaces it.
        window.setContentView(view);
        WindowManager.LayoutParams params = window.getAttributes();
        // Full screen width, height of the content, keyboard kept hidden, and the screen behind
        // dimmed to half.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.5f;
        window.setAttributes(params);

    }

    public View getView() {
        return view;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void showDialog() {
        dialog.show();
    }
}
