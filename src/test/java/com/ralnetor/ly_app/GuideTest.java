/*
 * Tests the guide screen, the CommDialog variants and SharedPreferencesUtil's object storage. The
 * guide test checks the pages, the dots and both ways into MainActivity. The dialog test records
 * every click in one list and checks their order at the end. The storage test saves, reads and
 * clears an object, then checks the hex helpers on edge input.
 */
package com.ralnetor.ly_app;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnetor.ly_app.update.CommDialog;
import com.ralnetor.ly_app.utils.SharedPreferencesUtil;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6, 20 and 21: the guide, the remind dialog and the stored objects. */
public class GuideTest extends AppTest {

    @Test
    public void guideShowsThreePagesWithDotsAndEntersMain() {
        GuideActivity guide = start(GuideActivity.class);
        // Starting the guide stores a string under the key 1.0, which is read back here.
        assertEquals("3.4.2", SharedPreferencesUtil.readObject(app, "1.0"));
        ViewPager pager = guide.findViewById(R.id.guide_vp);
        assertEquals(3, pager.getAdapter().getCount());
        LinearLayout dots = guide.findViewById(R.id.guide_ll_point);
        // Two dot views are expected for the three pages.
        assertEquals(2, dots.getChildCount());
        // At position 2, the last page, the dots are hidden; scrolling on page 1 makes them
        // visible again.
        guide.onPageScrolled(2, 0f, 0);
        assertEquals(View.GONE, dots.getVisibility());
        guide.onPageScrolled(1, 0.5f, 400);
        assertEquals(View.VISIBLE, dots.getVisibility());

        pager.setCurrentItem(2);
        // The enter button on the last page is found by its tag.
        pager.findViewWithTag("enterToMain").performClick();
        assertEquals(MainActivity.class.getName(), className(shadowOf(guide).getNextStartedActivity()));
        assertTrue(guide.isFinishing());
        guide = start(GuideActivity.class);
        // A second guide checks that tv_tiaoguo skips straight to MainActivity.
        guide.findViewById(R.id.tv_tiaoguo).performClick();
        assertEquals(MainActivity.class.getName(), className(shadowOf(guide).getNextStartedActivity()));
    }

    @Test
    public void remindDialogWiresOneOrTwoButtons() {
        MainActivity activity = start(MainActivity.class);
        List<String> clicks = new ArrayList<>();
        // Two listeners give the confirm-and-cancel layout; the single-listener form below gives
        // only a close button.
        CommDialog two = new CommDialog(activity, v -> clicks.add("confirm"), v -> clicks.add("cancel"));
        two.setRemindTitle("标题");
        two.setRemindMessage("内容");
        two.setConfirmTxt("好");
        two.show();
        assertEquals("标题", ((TextView) two.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("内容", ((TextView) two.findViewById(R.id.tv_remind_message)).getText().toString());
        assertEquals("好", ((TextView) two.findViewById(R.id.tv_confirm)).getText().toString());
        assertEquals(View.VISIBLE, two.findViewById(R.id.llyt_confirm_cancel).getVisibility());
        two.findViewById(R.id.tv_confirm).performClick();
        two.findViewById(R.id.tv_cancel).performClick();

        CommDialog one = new CommDialog(activity, v -> clicks.add("close"));
        // Message lines passed as an array fill llyt_remind_message, one child per line, and hide
        // the title and the plain message.
        one.setLLytRemindMessage(activity, new String[]{"a", "b"});
        one.show();
        assertEquals(View.GONE, one.findViewById(R.id.tv_title).getVisibility());
        assertEquals(View.GONE, one.findViewById(R.id.tv_remind_message).getVisibility());
        assertEquals(2, ((LinearLayout) one.findViewById(R.id.llyt_remind_message)).getChildCount());
        assertEquals(View.GONE, one.findViewById(R.id.llyt_confirm_cancel).getVisibility());
        one.findViewById(R.id.tv_confirm_close).performClick();

        // A text plus one listener gives the update layout, with llyt_confirm shown and the text
        // in tv_update_text.
        CommDialog update = new CommDialog(activity, "新版本已下载", v -> clicks.add("update"));
        update.show();
        assertTrue(update.isShowing());
        assertEquals(View.VISIBLE, update.findViewById(R.id.llyt_confirm).getVisibility());
        assertEquals("新版本已下载", ((TextView) update.findViewById(R.id.tv_update_text)).getText().toString());
        update.findViewById(R.id.tv_confirm_close).performClick();
        // The list shows that each click reached its own listener, in the order of the clicks.
        assertEquals(Arrays.asList("confirm", "cancel", "close", "update"), clicks);
        // A dialog built with the no-argument constructor must still be showable.
        CommDialog plain = new CommDialog();
        plain.show();
        assertTrue(plain.isShowing());
    }

    @Test
    public void storedObjectsRoundTripAsHex() {
        ArrayList<String> value = new ArrayList<>(Arrays.asList("a", "b"));
        SharedPreferencesUtil.saveObject(app, "list", value);
        assertEquals(value, SharedPreferencesUtil.readObject(app, "list"));
        // The value is stored in the preferences file "list", under the key "list", as uppercase
        // hex digits only.
        assertTrue(app.getSharedPreferences("list", 0).getString("list", "").matches("[0-9A-F]+"));
        SharedPreferencesUtil.clearOut(app, "list");
        assertNull(SharedPreferencesUtil.readObject(app, "list"));

        // Each byte becomes two uppercase digits with a leading zero kept: -1 gives FF, 10 gives
        // 0A, and 0 gives 00.
        assertEquals("FF0A00", SharedPreferencesUtil.bytesToHexString(new byte[]{-1, 10, 0}));
        // Parsing trims surrounding spaces and accepts lowercase digits.
        assertArrayEquals(new byte[]{-1, 10}, SharedPreferencesUtil.StringToBytes(" ff0a "));
        // An odd number of digits and non-hex characters both give null.
        assertNull(SharedPreferencesUtil.StringToBytes("F"));
        assertNull(SharedPreferencesUtil.StringToBytes("GG"));
    }
}
