/*
 * Drives GridViewForthActivity under Robolectric through each user path: the grid built on launch,
 * the three answers to the shortcut prompt, taps and long presses, rotation, every share option,
 * help, online and exit. Every test starts with launch. The choose and menu helpers idle the main
 * looper after acting, so posted work has run before anything is asserted. Shares are read back
 * from the UMSnsService log through lastShared. Preferences written in one launch survive into the
 * next launch of the same test, which is how the prompt's suppression is checked.
 */
package com.dorlario.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GridViewForthActivityTest {
    /**
     * Kept so rotationRelaysTheGridWithoutRecreating can send configuration changes to the same
     * activity instance that launch built.
     */
    private ActivityController<GridViewForthActivity> controller;
    private GridViewForthActivity activity;

    /**
     * Clears the dialogs recorded by earlier launches first, so getLatestDialog can only return
     * one this launch opened. It then builds a fresh activity through create, start, resume and
     * visible, and runs queued main-looper work so the grid's children exist before the test reads
     * them.
     */
    private GridView launch() {
        ShadowDialog.reset();
        controller = Robolectric.buildActivity(GridViewForthActivity.class).setup();
        activity = controller.get();
        shadowOf(getMainLooper()).idle();
        return activity.findViewById(R.id.myGrid);
    }

    /** Checks the radio button with the given id in the dialog that is open. */
    private Dialog choose(int id) {
        // Acts on whatever dialog opened last, so the caller must just have opened the one holding
        // this id. Otherwise findViewById gives null and the click throws a NullPointerException.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
        // Returned so a test can check whether the click also closed the dialog.
        return dialog;
    }

    private void menu(int title) {
        // Items are matched by title text, not by id, and every item with that title is fired. A
        // title that matches nothing does nothing here, and the test then fails on its own
        // assertions.
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(activity.getString(title))) {
                // Calls the activity's handler directly, the same way the system would on a menu
                // tap.
                activity.onOptionsItemSelected(menu.getItem(i));
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(Const.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Null means nothing has been shared in this test. Otherwise this is the text of the newest
     * share, since the stub logs one line per call.
     */
    private String lastShared() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UMSnsService");
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    @Test
    public void launchShowsOneCellPerPictureInThreeColumns() {
        GridView grid = launch();
        // Counts the raw picture files on disk through a relative path, so the test expects to run
        // from the project root.
        int pictures = new File("src/main/res/raw").list().length;
        assertEquals(3, grid.getNumColumns());
        assertEquals(pictures, grid.getAdapter().getCount());
        // A child count equal to the picture count means every cell was laid out at once, which
        // only holds while all rows fit the test screen.
        assertEquals(pictures, grid.getChildCount());
    }

    @Test
    public void shortcutYesInstallsItAndStopsThePrompt() {
        launch();
        choose(R.id.Shortcut_Yes);
        // get(0) expects the shortcut broadcast to be the first broadcast the app sent in this
        // test.
        Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", broadcast.getAction());
        Intent shortcut = broadcast.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(GridViewForthActivity.class.getName(), shortcut.getComponent().getClassName());
        assertEquals("created", prefs().getString(Const.SHORT_CUT, null));
        assertEquals(activity.getString(R.string.shortcut_to_creater), ShadowToast.getTextOfLatestToast());
        // The second launch reads the stored answer. Since launch cleared the dialog record, null
        // proves that no prompt was built.
        launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void shortcutNoStoresNoAndStopsThePrompt() {
        launch();
        choose(R.id.Shortcut_No);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        assertEquals("no", prefs().getString(Const.SHORT_CUT, null));
        assertEquals(activity.getString(R.string.shortcut_no_attention), ShadowToast.getTextOfLatestToast());
        launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void shortcutNextTimeStoresNothingAndPromptsAgain() {
        launch();
        // Next time closes the dialog but writes no key, so the next launch must open the prompt
        // again.
        assertFalse(choose(R.id.Shortcut_Next_Time).isShowing());
        assertFalse(prefs().contains(Const.SHORT_CUT));
        assertEquals(activity.getString(R.string.shortcut_attention_next_time), ShadowToast.getTextOfLatestToast());
        launch();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tapShowsAnUnknownMessage() {
        GridView grid = launch();
        // Fires the grid's item-click listener for position 1. The test accepts any entry of the
        // unknown array rather than one set message.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        List<String> messages = Arrays.asList(activity.getResources().getStringArray(R.array.unknown));
        assertTrue(messages.contains(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void longPressShowsAnUnknownMessage() {
        GridView grid = launch();
        // Must return true, meaning the long press was handled rather than ignored.
        assertTrue(grid.getChildAt(2).performLongClick());
        List<String> messages = Arrays.asList(activity.getResources().getStringArray(R.array.unknown));
        assertTrue(messages.contains(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void rotationRelaysTheGridWithoutRecreating() {
        launch();
        // Adds the landscape qualifier. configurationChange then delivers it to the running
        // activity, and assertSame proves the activity handled it itself instead of being rebuilt.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        shadowOf(getMainLooper()).idle();
        assertSame(activity, controller.get());
        GridView grid = activity.findViewById(R.id.myGrid);
        assertEquals(4, grid.getNumColumns());
        // Robolectric's screen is 320 x 470 px: landscape cells are 470 / 4 - 6, portrait ones 320 / 3 - 6
        assertEquals(111, grid.getChildAt(0).getLayoutParams().width);

        // Switching back checks that the same grid re-lays itself on every change, not only on the
        // first.
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        shadowOf(getMainLooper()).idle();
        assertEquals(3, grid.getNumColumns());
        // 320 / 3 truncates to 106, and 106 - 6 gives 100. The landscape 111 likewise comes from
        // 470 / 4 = 117, then 117 - 6.
        assertEquals(100, grid.getChildAt(0).getLayoutParams().width);
    }

    @Test
    public void shareBySmsOpensMessaging() {
        launch();
        menu(R.string.menu_share);
        choose(R.id.message);
        // Robolectric records started activities without running them, so the intent is read back
        // instead.
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // With no number after smsto:, the recipient is left for the user to fill in.
        assertEquals("smsto:", sms.getDataString());
        assertEquals(activity.getString(R.string.weibo_share_something), sms.getStringExtra("sms_body"));
    }

    @Test
    public void shareByMailOpensAChooserOfMailApps() {
        launch();
        menu(R.string.menu_share);
        choose(R.id.mail);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent travels inside the chooser as EXTRA_INTENT. Its message/rfc822 type is
        // what limits the chooser to mail apps.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals(activity.getString(R.string.menu_share_confirm), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(activity.getString(R.string.weibo_share_something), mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareSinaTextHandsTheTextOnCutTo140() {
        launch();
        menu(R.string.menu_share);
        choose(R.id.sinaTxt);
        assertEquals("share text: " + activity.getString(R.string.weibo_share_something), lastShared());

        // A 200-character text forces the cut: 137 characters plus "..." make exactly 140.
        String text = "0123456789".repeat(20);
        // Opens the share dialog for a chosen text directly, bypassing the menu, so the next
        // choose clicks its sinaTxt option.
        activity.shareOptions(text);
        choose(R.id.sinaTxt);
        assertEquals("share text: " + text.substring(0, 137) + "...", lastShared());
    }

    @Test
    public void shareSinaPictureWithoutSdCardShowsAToast() {
        // The storage state is set before launch so the app sees it when the picture option is
        // chosen.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        launch();
        menu(R.string.menu_share);
        choose(R.id.sinaImg);
        assertEquals(activity.getString(R.string.weibo_save_sdcard_state), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareSinaPictureSharesThePickedPicture() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        launch();
        menu(R.string.menu_share);
        choose(R.id.sinaImg);
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(151, pick.requestCode);
        assertEquals(SharePicActivity.class.getName(), pick.intent.getComponent().getClassName());

        // Runs the picker from the very intent the app started, since Robolectric never launches
        // it on its own.
        SharePicActivity picker = Robolectric.buildActivity(SharePicActivity.class, pick.intent).setup().get();
        shadowOf(getMainLooper()).idle();
        GridView pictures = picker.findViewById(R.id.myGrid);
        pictures.performItemClick(pictures.getChildAt(0), 0, 0);
        assertTrue(picker.isFinishing());
        Intent picked = shadowOf(picker).getResultIntent();
        // Turns the returned decimal ID back into an entry name and compares it with the first
        // R.raw field. This only holds because SharePicActivity fills its grid in that same
        // getFields order.
        assertEquals(R.raw.class.getFields()[0].getName(),
                picker.getResources().getResourceEntryName(Integer.parseInt(picked.getStringExtra(Const.SELECTEDPIC))));

        // Delivers the picker's result to the app as the system would, under the original request.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(picker).getResultCode(), picked);
        // The log must show a byte count with no leading zero and nothing after "text:", so the
        // picked raw picture was read and shared without words.
        assertTrue(lastShared(), lastShared().matches("share picture: [1-9]\\d* bytes, text: "));
    }

    @Test
    public void shareSinaPictureWithNoPickShowsAToast() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        launch();
        menu(R.string.menu_share);
        choose(R.id.sinaImg);
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // A cancel with no data must toast and share nothing.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.weibo_not_select_pic), ShadowToast.getTextOfLatestToast());
        assertNull(lastShared());

        // A picked file that cannot be opened shares nothing.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra(Const.SELECTEDPIC, new File("missing.png").getAbsolutePath()));
        assertNull(lastShared());
    }

    @Test
    public void helpShowsTheHelpText() {
        launch();
        menu(R.string.menu_help);
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), help.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, help).setup().get();
        // android.R.id.content is the frame that setContentView fills, so its first child is the
        // view AboutActivity built.
        ViewGroup content = about.findViewById(android.R.id.content);
        assertEquals(about.getString(R.string.help), ((TextView) content.getChildAt(0)).getText().toString());
    }

    @Test
    public void onlineLoadsTheSetPage() {
        launch();
        menu(R.string.menu_online);
        Intent online = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnLineActivity.class.getName(), online.getComponent().getClassName());
        OnLineActivity page = Robolectric.buildActivity(OnLineActivity.class, online).setup().get();
        ViewGroup content = page.findViewById(android.R.id.content);
        // The shadow remembers the last address passed to loadUrl, so nothing is fetched.
        assertEquals(page.getString(R.string.online_url), shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void exitMenuExitCloses() {
        launch();
        menu(R.string.menu_exit);
        choose(R.id.exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyCancelOnlyClosesTheDialog() {
        launch();
        // Only a key-down is dispatched. The app answers it with a dialog, and choosing cancel
        // must close that dialog while leaving the activity running.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(choose(R.id.cancel).isShowing());
        assertFalse(activity.isFinishing());
    }
}
