/*
 * Robolectric tests drive the scoreboard activity through real touch and key events, long presses,
 * menu items and its input dialogs, then check the text shown on screen. Each test gets a fresh
 * activity from the @Before method, so no score or name carries over between tests. The helpers
 * idle the main looper after every interaction so that posted handlers have run before anything is
 * asserted. The dialog helpers always act on the most recently shown AlertDialog, so they must be
 * called right after the action that opened it.
 */
package com.dratelix.ScoreboardTapFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScoreboardTapFreeTest {
    private ActivityController<ScoreboardTapFree> controller;
    private ScoreboardTapFree activity;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume, so its views exist and can
        // take events; the controller is kept because a later test recreates the activity through
        // it.
        controller = Robolectric.buildActivity(ScoreboardTapFree.class).setup();
        activity = controller.get();
    }

    private TextView text(int id) {
        return activity.findViewById(id);
    }

    /**
     * Sends a down and an up event instead of calling performClick, so the tap passes through the
     * view's own touch handling, which can also move focus; the key test below relies on that.
     */
    private void tap(int id) {
        long now = SystemClock.uptimeMillis();
        View v = activity.findViewById(id);
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 0, 0, 0));
        // ACTION_UP posts the click rather than running it at once, so without this idle the score
        // would not have changed yet when the test checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the latest dialog: its text field gets the given text, then the button is pressed. */
    private AlertDialog answer(String text, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        input(dialog).setText(text);
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private EditText input(AlertDialog dialog) {
        // The cast fails with ClassCastException unless the activity sets a bare EditText as the
        // dialog's view.
        return (EditText) shadowOf(dialog).getView();
    }

    private String latestTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void startsWithFreshBoard() {
        assertEquals("Player 1", text(R.id.player_one_name).getText().toString());
        assertEquals("Player 2", text(R.id.player_two_name).getText().toString());
        assertEquals("0", text(R.id.player_one_score).getText().toString());
        assertEquals("0", text(R.id.player_two_score).getText().toString());
        // Keeping the screen on is the starting state; the timeout menu test depends on it.
        assertTrue(activity.findViewById(R.id.root_view).getKeepScreenOn());
    }

    @Test
    public void tapAddsOneToThatPlayerOnly() {
        tap(R.id.player_one_score);
        assertEquals("1", text(R.id.player_one_score).getText().toString());
        assertEquals("0", text(R.id.player_two_score).getText().toString());
        tap(R.id.player_two_score);
        assertEquals("1", text(R.id.player_two_score).getText().toString());
        tap(R.id.player_one_score);
        assertEquals("2", text(R.id.player_one_score).getText().toString());
        // focus has left player two, so the confirm key adds to player one
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        // The down and up pair is needed because the click fires on key up; player one goes from 2
        // to 3 while player two stays at 1.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", text(R.id.player_one_score).getText().toString());
        assertEquals("1", text(R.id.player_two_score).getText().toString());
    }

    @Test
    public void longPressEditsScore() {
        activity.findViewById(R.id.player_two_score).performLongClick();
        assertEquals("Modify Player 2's Score", latestTitle());
        assertEquals("0", input(ShadowAlertDialog.getLatestAlertDialog()).getText().toString());
        answer("-5", AlertDialog.BUTTON_POSITIVE);
        tap(R.id.player_two_score);
        // The edited value becomes the base for later taps: -5 plus one tap gives -4, so negative
        // input is accepted.
        assertEquals("-4", text(R.id.player_two_score).getText().toString());
        // Both an empty field and a lone minus sign set the score to 0, which the following tap
        // turns into 1.
        for (String blank : new String[] {"", "-"}) {
            activity.findViewById(R.id.player_two_score).performLongClick();
            answer(blank, AlertDialog.BUTTON_POSITIVE);
            tap(R.id.player_two_score);
            assertEquals("1", text(R.id.player_two_score).getText().toString());
        }
        activity.findViewById(R.id.player_two_score).performLongClick();
        // The negative button closes the dialog without applying 9, so the score stays at 1.
        assertFalse(answer("9", AlertDialog.BUTTON_NEGATIVE).isShowing());
        assertEquals("1", text(R.id.player_two_score).getText().toString());
    }

    @Test
    public void tapOnNameRenamesPlayer() {
        text(R.id.player_one_name).performClick();
        assertEquals("Enter A Name For Player 1", latestTitle());
        // Leading and trailing spaces are trimmed before the name is stored.
        answer("  Ann ", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Ann", text(R.id.player_one_name).getText().toString());
        text(R.id.player_two_name).performClick();
        assertEquals("Enter A Name For Player 2", latestTitle());
        // The rename dialog starts filled with the current name.
        assertEquals("Player 2", input(ShadowAlertDialog.getLatestAlertDialog()).getText().toString());
        answer("Bob", AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Player 2", text(R.id.player_two_name).getText().toString());
    }

    @Test
    public void menuResetsEachPairAlone() {
        // The menu is filled by the activity's own onCreateOptionsMenu, and items are picked by
        // index, so its order must stay: names at 0, scores at 1, screen timeout at 2.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // Text is set directly on the views so that each reset can be checked without going
        // through the dialogs.
        text(R.id.player_one_name).setText("Ann");
        text(R.id.player_two_score).setText("7");
        activity.onOptionsItemSelected(menu.getItem(1));
        assertEquals("Reset Scores", menu.getItem(1).getTitle().toString());
        assertEquals("0", text(R.id.player_two_score).getText().toString());
        assertEquals("Ann", text(R.id.player_one_name).getText().toString());
        text(R.id.player_two_score).setText("7");
        activity.onOptionsItemSelected(menu.getItem(0));
        assertEquals("Reset Player Names", menu.getItem(0).getTitle().toString());
        assertEquals("Player 1", text(R.id.player_one_name).getText().toString());
        assertEquals("7", text(R.id.player_two_score).getText().toString());
    }

    @Test
    public void menuTogglesScreenTimeout() {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // The timeout item's title is set in onPrepareOptionsMenu from the current state, so it
        // must run again after each toggle before the title is read.
        activity.onPrepareOptionsMenu(menu);
        assertEquals("Turn On Screen Timeout", menu.getItem(2).getTitle().toString());
        activity.onOptionsItemSelected(menu.getItem(2));
        activity.onPrepareOptionsMenu(menu);
        assertFalse(activity.findViewById(R.id.root_view).getKeepScreenOn());
        assertEquals("Turn Off Screen Timeout", menu.getItem(2).getTitle().toString());
        activity.onOptionsItemSelected(menu.getItem(2));
        assertTrue(activity.findViewById(R.id.root_view).getKeepScreenOn());
    }

    @Test
    public void recreateKeepsNamesAndScores() {
        text(R.id.player_one_name).setText("Ann");
        text(R.id.player_two_score).setText("12");
        // This turns keep-screen-on off, yet the assertion after recreation expects it on again,
        // so that setting is not carried over while names and scores are.
        activity.toggle_wake_lock();
        // recreate() destroys the old instance and builds a new one from its saved state, so the
        // field has to be reassigned.
        activity = controller.recreate().get();
        assertEquals("Ann", text(R.id.player_one_name).getText().toString());
        assertEquals("Player 2", text(R.id.player_two_name).getText().toString());
        assertEquals("12", text(R.id.player_two_score).getText().toString());
        assertTrue(activity.findViewById(R.id.root_view).getKeepScreenOn());
    }
}
