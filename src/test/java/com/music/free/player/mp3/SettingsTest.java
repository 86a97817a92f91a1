/*
 * Drives the settings page of the launched app by tapping its views, then checks what the app
 * leaves behind: colours and tints, intents recorded by Robolectric, toasts, dialogs and what
 * AppState reports. Passcode tests type codes through enter, which fills the dialog's four
 * one-character fields and presses Done. Two tests start a new process to show that a setting
 * outlives it.
 */
package com.music.free.player.mp3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.music.free.player.mp3.database.AppState;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings: theme colour, support, tell a friend, the passcode, and the passcode at start. */
public class SettingsTest extends LaunchedApp {

    /**
     * Runs before each test, so every test starts from drawer entry 6; the first test confirms
     * this is the page titled Setting.
     */
    @Before
    public void openSettings() throws Exception {
        AppHost.drawer(main, 6);
    }

    @Test
    public void themeColourRecoloursAndLastsToTheNextStart() throws Exception {
        assertEquals("Setting", AppHost.pageName(main));
        AppHost.tap(view(R.id.theme_color_textview));
        LinearLayout colours = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.color_linearlayout);
        String[] codes = main.getResources().getStringArray(R.array.theme_color_code);
        // There is one swatch per code in theme_color_code, in the same order, so child 4 stands
        // for codes[4].
        assertEquals(codes.length, colours.getChildCount());
        AppHost.tap(colours.getChildAt(4));

        int blue = Color.parseColor(codes[4]);
        assertEquals(blue, ((ColorDrawable) view(R.id.theme_color_textview).getBackground()).getColor());
        // assertEquals works here because PorterDuffColorFilter compares colour and mode, so the
        // page icon and the first drawer row's icon must both carry the chosen colour with
        // SRC_ATOP.
        PorterDuffColorFilter tint = new PorterDuffColorFilter(blue, PorterDuff.Mode.SRC_ATOP);
        assertEquals(tint, ((ImageView) view(R.id.music_imageview)).getColorFilter());
        ListView drawer = (ListView) view(R.id.list_slidermenu);
        assertEquals(tint, ((ImageView) drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.icon)).getColorFilter());

        // After a new process and launch, AppState.getColor must still give the chosen colour, so
        // it has to come from stored settings rather than memory.
        AppHost.freshProcess();
        AppHost.launch();
        assertEquals(blue, AppState.getColor());
    }

    @Test
    public void supportMailsAndTellAFriendSharesTheStoreLink() {
        AppHost.tap(view(R.id.support_textview));
        // getNextStartedActivity takes the intent off Robolectric's queue, so the later call sees
        // only the tell-a-friend share.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        AppHost.tap(view(R.id.tell_friend_relativelayout));
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.music.free.player.mp3&hl=en",
                share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("message/rfc822", share.getType());
    }

    /** Types the code into the passcode dialog's four fields and presses Done on the last. */
    private static void enter(Dialog dialog, String code) {
        // Field i gets character i of the code, and fields past its length are emptied, so "25"
        // fills two fields and blanks the last two.
        int[] fields = {R.id.passcode1_edittext, R.id.passcode2_edittext, R.id.passcode3_edittext, R.id.passcode4_edittext};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) dialog.findViewById(fields[i])).setText(i < code.length() ? code.substring(i, i + 1) : "");
        }
        ((EditText) dialog.findViewById(R.id.passcode4_edittext)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Ends with AppHost.idle because callers check the dialog and the latest toast straight
        // after.
        AppHost.idle();
    }

    /**
     * The title shows which step the dialog is at, for example Confirm Passcode after the first
     * entry.
     */
    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.password_title_textview)).getText().toString();
    }

    @Test
    public void passcodeSwitchAsksTwiceToTurnOnAndOff() {
        Switch passcode = (Switch) view(R.id.passcode_switch);
        AppHost.tap(passcode);
        Dialog dialog = ShadowDialog.getLatestDialog();
        AppHost.tap(dialog.findViewById(R.id.cancel_textview));
        assertFalse(passcode.isChecked());

        AppHost.tap(passcode);
        dialog = ShadowDialog.getLatestDialog();
        enter(dialog, "1234");
        assertEquals("Confirm Passcode", title(dialog));
        // A differing confirmation toasts and leaves the passcode off; the two entries of 1234
        // that follow show the dialog starts over at the first step.
        enter(dialog, "1243");
        assertEquals("Password and ConfirmPassword not match.", ShadowToast.getTextOfLatestToast());
        assertFalse(AppState.isPasswordEnabled(main));
        enter(dialog, "1234");
        enter(dialog, "1234");
        assertFalse(dialog.isShowing());
        assertTrue(AppState.isPasswordEnabled(main));
        assertEquals("1234", AppState.getSavedPasswordValue(main));

        // Tapping the switch while it is on unchecks it at once, and turning off also takes the
        // code twice, with its own toast for a wrong one.
        AppHost.tap(passcode);
        assertFalse(passcode.isChecked());
        dialog = ShadowDialog.getLatestDialog();
        enter(dialog, "9999");
        assertEquals("Password not match.", ShadowToast.getTextOfLatestToast());
        enter(dialog, "1234");
        enter(dialog, "1234");
        assertFalse(AppState.isPasswordEnabled(main));
        assertNull(AppState.getSavedPasswordValue(main));
    }

    @Test
    public void startWithAPasscodeAsksForItFirst() throws Exception {
        AppHost.tap(view(R.id.passcode_switch));
        Dialog dialog = ShadowDialog.getLatestDialog();
        enter(dialog, "2580");
        enter(dialog, "2580");

        AppHost.freshProcess();
        Activity splash = AppHost.startLauncher();
        // On the next start the splash starts no activity while the passcode dialog waits.
        assertNull(shadowOf(splash).getNextStartedActivity());
        dialog = ShadowDialog.getLatestDialog();
        enter(dialog, "25");
        // Two digits fill the first two fields, so focus has moved on to the third.
        assertTrue(dialog.findViewById(R.id.passcode3_edittext).isFocused());
        enter(dialog, "2581");
        // A wrong full code toasts, clears the first field, returns focus there and keeps the
        // splash open.
        assertEquals("Enter Valid Password", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) dialog.findViewById(R.id.passcode1_edittext)).getText().toString());
        assertTrue(dialog.findViewById(R.id.passcode1_edittext).isFocused());
        assertFalse(splash.isFinishing());

        enter(dialog, "2580");
        assertTrue(splash.isFinishing());
        MainActivity next = AppHost.follow(splash);
        assertEquals("Genres", AppHost.pageName(next));
    }
}
