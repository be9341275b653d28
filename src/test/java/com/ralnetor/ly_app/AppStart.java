/*
 * Walks the app's opening flow under Robolectric and prints each screen's view tree to standard
 * output. In order, it covers the welcome screen, the permissions it requests, an update dialog if
 * the backend offers one, and the screen that the welcome screen then starts.
 */
package com.ralnetor.ly_app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): the launcher WelcomeActivity under MyApplication, with the backend
 * stand-in, printing each screen it shows. Left out of the test run; run it with -Dtest=AppStart.
 */
public class AppStart extends AppTest {

    /**
     * Prints a visible view as its class, resource name and text, indented two spaces per level,
     * then recurses into its children. Hidden views and their whole subtrees are skipped. The
     * title line is printed only at the top call, where the indent is empty.
     */
    static void print(String title, View view, String indent) {
        if (indent.isEmpty()) {
            System.out.println("==== " + title);
        }
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(title, ((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }

    @Test
    public void start() throws Exception {
        Activity screen = start(WelcomeActivity.class);
        print("WelcomeActivity", screen.findViewById(android.R.id.content), "");
        // Lists the permissions from the welcome screen's most recent request.
        System.out.println("asks for permissions " + String.join(", ", shadowOf(screen).getLastRequestedPermission().requestedPermissions));
        System.out.println("(the user allows them)");
        // Drops any activity start queued so far, so waitForStart later sees only the start that
        // follows the grant.
        shadowOf(screen).getNextStartedActivity();
        grant();
        // Request code 2 and all-zero results, zero being PERMISSION_GRANTED, replay the user
        // allowing every permission.
        screen.onRequestPermissionsResult(2, ALL, new int[ALL.length]);
        Activity welcome = screen;
        // Whichever comes first, the update dialog or the next activity start, ends the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() != null || shadowOf(welcome).peekNextStartedActivity() != null);
        Dialog update = ShadowDialog.getLatestDialog();
        if (update != null) {
            print("update dialog", update.getWindow().getDecorView(), "");
            System.out.println("(the user closes it)");
            update.findViewById(R.id.img_cancle).performClick();
        }
        Intent next = waitForStart(welcome);
        // Starts the requested screen with the welcome screen's own intent, so its extras are
        // kept.
        screen = start(Class.forName(className(next)).asSubclass(Activity.class), next);
        print(screen.getClass().getSimpleName(), screen.findViewById(android.R.id.content), "");
    }
}
