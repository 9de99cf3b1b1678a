/*
 * Reuses MainActivityTest.launch, so the activity is built from the launcher intent, its update
 * thread is joined and the main looper drained before anything is printed.
 */
package com.talbetro.popdw;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start (see README), not a test: launches MainActivity from the manifest, lets the update
 * check finish and prints what shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        MainActivity activity = MainActivityTest.launch().get();
        // The first child of the content frame is the view the activity set as its content.
        ViewGroup content = activity.findViewById(android.R.id.content);
        System.out.println("Started " + activity.getComponentName().flattenToShortString()
                + ", showing " + content.getChildAt(0).getClass().getName());
        // This is null when no dialog has been built, and it is printed only while still showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " - " + shadowOf(dialog).getMessage());
        }
    }
}
