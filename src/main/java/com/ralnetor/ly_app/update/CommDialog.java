/*
 * Shows an alert dialog whose title, texts and listeners are stored first and applied when
 * onCreate inflates the layout the constructor chose. The constructor that takes content uses
 * update_dialog, and every other constructor uses remind_dialog. initView fills the title and
 * message, or builds one TextView per entry of a message array. It then picks one of two button
 * rows: a single confirm button when no cancel listener was given, otherwise a confirm and cancel
 * pair. Setters therefore take effect only if called before the dialog is first shown, and dismiss
 * clears the listeners and the title, message and button texts.
 */
package com.ralnetor.ly_app.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnetor.ly_app.R;
import com.ralnetor.ly_app.app.MyApplication;

/**
 * 通用
 */
public class CommDialog extends AlertDialog {

    /**
     * When true, initView left-aligns tv_remind_message and gives it 20 pixels of left padding.
     */
    private boolean showLeft = false;
    private String remindMessage;
    private String remindTitle;
    private String  confirmTxt;
    private String  cancelTxt;
    /**
     * When non-null, each entry gets its own TextView in llyt_remind and tv_remind_message is
     * hidden; context is used to create those views.
     */
    private String []message;
    private Context context;
    private TextView tv_confirm_close,tv_remind_message,tv_confirm,tv_cancel,tv_title;
    private View.OnClickListener confirmClick;
    private View.OnClickListener cancelClick;
    private LinearLayout llyt_confirm_cancel,llyt_confirm,llyt_remind;
    private View minddle_line;
    private String content;
    /**
     * Layout resource picked by the constructor and inflated in onCreate.
     */
    int layoutRes;

    public CommDialog(Context context, String content, View.OnClickListener confirmClick) {
        // The dialog is built on MyApplication.instance, not on the passed context. Only content
        // and confirmClick are kept, with the update_dialog layout, whose text shows content.
        super(MyApplication.instance, R.style.commDialog);
        layoutRes = R.layout.update_dialog;
        this.content = content;
        this.confirmClick = confirmClick;
    }

    /**
     * Uses the application instance with the default theme; with no listeners set, the single
     * confirm button gets a null click listener.
     */
    public CommDialog() {
        super(MyApplication.instance);
        layoutRes = R.layout.remind_dialog;
    }

    public CommDialog(int i) {
        super(MyApplication.instance);
        layoutRes = R.layout.remind_dialog;
    }

    /**
     * Single-button dialog on the application instance with the commDialog style; confirmClick
     * goes on tv_confirm_close because cancelClick stays null.
     */
    public CommDialog(View.OnClickListener confirmClick) {
        super(MyApplication.instance,R.style.commDialog);
        layoutRes = R.layout.remind_dialog;
        this.confirmClick = confirmClick;
    }

    /**
     * Same as the listener-only constructor, but built on the given context with the
     * Theme_Transparent style.
     */
    public CommDialog(Context context, View.OnClickListener confirmClick) {
        super(context,R.style.Theme_Transparent);
        layoutRes = R.layout.remind_dialog;
        this.confirmClick = confirmClick;
    }
    /**
     * The context must be non-null whenever message is, because initView uses it to create each
     * TextView and to resolve the black colour.
     */
    public void setLLytRemindMessage(Context context,String[]message){
        this.message = message;
        this.context = context;
    }
    public void setRemindMessage(String remindMessage){
        this.remindMessage = remindMessage;
    }
    public void setRemindTitle(String remindTitle){
        this.remindTitle = remindTitle;
    }
    public void setConfirmTxt(String confirmTxt){
        this.confirmTxt = confirmTxt;
    }
    public void setCancelTxt(String cancelTxt){
        this.cancelTxt = cancelTxt;
    }
    public void setTextLeftGravity(boolean showLeft){
        this.showLeft =  showLeft;
    }

    /**
     * A non-null cancelClick switches initView to the two-button row, with confirmClick on
     * tv_confirm and cancelClick on tv_cancel; a null one falls back to the single button.
     */
    public CommDialog(Context context, View.OnClickListener confirmClick,View.OnClickListener cancelClick) {
        super(context,R.style.commDialog);
        layoutRes = R.layout.remind_dialog;
        this.confirmClick = confirmClick;
        this.cancelClick = cancelClick;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView, because its findViewById calls look up
        // views in it.
        setContentView(layoutRes);
        initView();
    }

    private void initView() {
        tv_title = findViewById(R.id.tv_title);
        tv_remind_message = findViewById(R.id.tv_remind_message);
        llyt_confirm_cancel = findViewById(R.id.llyt_confirm_cancel);
        llyt_confirm = findViewById(R.id.llyt_confirm);
        tv_confirm = findViewById(R.id.tv_confirm);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_confirm_close = findViewById(R.id.tv_confirm_close);
        minddle_line = findViewById(R.id.minddle_line);
        llyt_remind = findViewById(R.id.llyt_remind_message);
        // content is set only by the update_dialog constructor, whose layout holds tv_update_text.
        if (content != null) {
            ((TextView) findViewById(R.id.tv_update_text)).setText(content);
        }
        if (remindMessage!=null){
            tv_remind_message.setText(remindMessage);
            // Lets text longer than the TextView scroll inside it.
            tv_remind_message.setMovementMethod(new ScrollingMovementMethod(){});
        }
        // A message array takes the place of remindMessage: the single TextView is hidden and the
        // entries are added to the linear layout in array order.
        if(message!=null){
            tv_remind_message.setVisibility(View.GONE);
            llyt_remind.setVisibility(View.VISIBLE);
            for (int i=0;i<message.length;i++){
                TextView msg = new TextView(context);
                msg.setTextColor(context.getResources().getColor(R.color.black));
                msg.setTextSize(14);
                msg.setText(message[i]);
                llyt_remind.addView(msg);

            }
        }
        if(showLeft){
            tv_remind_message.setGravity(Gravity.LEFT);
            tv_remind_message.setPadding(20,0,0,0);
        }
        // Without a title, the title view is hidden rather than left empty.
        if(remindTitle == null){
            tv_title.setVisibility(View.GONE);
        }else{
            tv_title.setText(remindTitle);
        }
        if(cancelClick==null){
            tv_confirm_close.setOnClickListener(confirmClick);
            llyt_confirm.setVisibility(View.VISIBLE);
            llyt_confirm_cancel.setVisibility(View.GONE);
            // A null confirmTxt keeps the button text from the layout.
            if(confirmTxt!=null){
                tv_confirm_close.setText(confirmTxt);
            }
        }else{
            tv_confirm.setOnClickListener(confirmClick);
            tv_cancel.setOnClickListener(cancelClick);
            llyt_confirm.setVisibility(View.GONE);
            llyt_confirm_cancel.setVisibility(View.VISIBLE);
            if(confirmTxt!=null){
                tv_confirm.setText(confirmTxt);
            }
            if(cancelTxt!=null){
                tv_cancel.setText(cancelTxt);
            }
        }

    }

    /**
     * Drops the click callbacks and texts once the dialog closes; message, content, context and
     * showLeft are kept.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        confirmClick = null;
        cancelClick = null;
        remindMessage = null;
        remindTitle = null;
        confirmTxt = null;
        cancelTxt = null;
    }
}
