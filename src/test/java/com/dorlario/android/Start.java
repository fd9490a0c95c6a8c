/*
 * Launches GridViewForthActivity once and prints a text picture of its first screen. This covers
 * the title, the cell and column counts, and each cell's raw resource name with its laid-out size.
 * If the shortcut prompt is showing, it also prints the prompt's title and the labels of its radio
 * choices. It asserts nothing, so it passes whenever launch succeeds. It reads the adapter's
 * drawableImages list directly, which needs that field to be visible from this package.
 */
package com.dorlario.android;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the app under Robolectric and prints what its screen shows: mvn -q test -Dtest=Start */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        GridViewForthActivity activity = Robolectric.buildActivity(GridViewForthActivity.class).setup().get();
        // Runs posted work so the cells have real sizes and the prompt has opened before anything
        // is printed.
        shadowOf(getMainLooper()).idle();
        GridView grid = activity.findViewById(R.id.myGrid);
        GridViewForthActivity.GridImageAdapter adapter = (GridViewForthActivity.GridImageAdapter) grid.getAdapter();
        System.out.println(activity.getTitle() + ": a grid of " + grid.getChildCount() + " cells in "
                + grid.getNumColumns() + " columns");
        for (int i = 0; i < grid.getChildCount(); i++) {
            // drawableImages holds resource IDs in cell order, and getResourceEntryName turns each
            // ID into its resource name.
            System.out.println("  cell " + i + ": " + activity.getResources().getResourceEntryName(adapter.drawableImages.get(i))
                    + ", " + grid.getChildAt(i).getWidth() + " x " + grid.getChildAt(i).getHeight() + " px");
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The prompt is only built on a launch with no stored answer; when there is no dialog, or
        // it is closed, only the grid is printed.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog open: " + shadowOf(dialog).getTitle());
            RadioGroup choices = dialog.findViewById(R.id.ShortcutRadioGroup);
            for (int i = 0; i < choices.getChildCount(); i++) {
                System.out.println("  ( ) " + ((RadioButton) choices.getChildAt(i)).getText());
            }
        }
    }
}
