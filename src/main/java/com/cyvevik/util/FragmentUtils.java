/*
 * Helper for worker threads in fragments that need to touch the UI. It drops the task when the
 * fragment has no activity or is no longer added.
 */
package com.cyvevik.util;

import android.app.Activity;
import android.support.v4.app.Fragment;

public class FragmentUtils {

    /**
     * Runs r on the UI thread while the fragment is still attached: a worker thread may end after
     * its screen is left or rotated, when getActivity() is null.
     */
    public static void runOnUiThread(final Fragment fragment, final Runnable r) {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again here because the fragment may detach between posting and
                    // running.
                    if (fragment.isAdded()) {
                        r.run();
                    }
                }
            });
        }
    }
}
