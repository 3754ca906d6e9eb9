/*
 * Steps the launcher through home, recover and settings in that order. After each switch it lays
 * the window out at a fixed 1080 by 2400 and prints every visible non-empty text depth first.
 */
package com.cynorex.duplicatecontactsremover;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynorex.duplicatecontactsremover.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in its host (README): launches the manifest's launcher activity under
 * Robolectric, through the application class, with the contacts stand-in seeded from
 * stubs/contacts.txt, and prints the texts of each of its three screens. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherHost {

    @Test
    public void start() throws Exception {
        Seed.contacts();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Seed.finishTasks();
        String[] screens = {"Home", "Recover", "Settings"};
        Object[] fragments = {activity.homeFragment, activity.recoverFragment, activity.settingsFragment};
        for (int i = 0; i < screens.length; i++) {
            activity.show((androidx.fragment.app.Fragment) fragments[i]);
            // show commits at once, and finishTasks lets each screen finish loading before its
            // texts are read.
            Seed.finishTasks();
            View root = activity.getWindow().getDecorView();
            // Measuring and laying out by hand gives every view a size before the tree is walked.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 2400);
            System.out.println("== " + screens[i] + " ==");
            print(root);
        }
    }

    static void print(View view) {
        // A view that is not visible ends that branch, so nothing inside a hidden or gone group is
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
