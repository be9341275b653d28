/*
 * Gives an activity swipe-to-close. bindActivity moves the decor view's first child into this
 * layout and puts the layout in its place. After that, touches that start in the leftmost tenth of
 * the width are tracked as a drag. onInterceptTouchEvent decides when the layout takes the
 * gesture, and onTouchEvent moves the content or finishes the activity. bindActivity must run
 * before any touch arrives, because activity and content stay null until then.
 */
package com.ralnetor.ly_app.view;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 右滑关闭：wraps an activity's content; a drag to the right that starts at the left edge moves
 * the content along, and past a third of the width finishes the activity.
 */
public class ArActSlidLayout extends FrameLayout {
    private Activity activity;
    private View content;
    private float downX;
    private boolean dragging;

    public ArActSlidLayout(Context context) {
        super(context);
    }

    public void bindActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            // The edge zone is a tenth of the width: on a 1080-px view, only downs with x below
            // 108 start a drag.
            dragging = downX < getWidth() / 10f;
        }
        // Child views keep the touch until a move goes to the right of the down point. From then
        // on, this layout receives the events.
        return dragging && ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getX() > downX;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        // Clamped at zero, so moving back left past the starting point never shifts the content
        // left.
        float dx = Math.max(0, event.getX() - downX);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                content.setTranslationX(dx);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // The threshold is a third of the width, 360 px on a 1080-px view; shorter drags
                // snap the content back to zero.
                if (dx > getWidth() / 3f) {
                    activity.finish();
                } else {
                    content.setTranslationX(0);
                }
                break;
        }
        return true;
    }
}
