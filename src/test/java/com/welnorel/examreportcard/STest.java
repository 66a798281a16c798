/*
 * Drives S under Robolectric and checks its views, the static flags on S, the "Examreport"
 * preferences it shares with M, dialogs, permission requests, started intents and snackbars. Tests
 * seed preferences through prefs() before start(), then act on views and read results back. fill
 * and grantStorage are package-level so MTest can reuse them. fakePlay must run after start() and
 * before downloadUpdate.
 */
package com.welnorel.examreportcard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class STest {
    /**
     * Opens the same file name and mode that M reads, so commits here are visible to S when it
     * starts, and saves can be read back after a click.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Examreport", Context.MODE_PRIVATE);
    }

    private static S start() {
        return Robolectric.buildActivity(S.class).setup().get();
    }

    /**
     * Values go to nos, AA, A, B, C, D and E in that order; fewer than seven values throws
     * ArrayIndexOutOfBoundsException, and extra values are ignored.
     */
    static void fill(S s, String... values) {
        EditText[] fields = {s.nos_et, s.aa_et, s.a_et, s.b_et, s.c_et, s.d_et, s.e_et};
        for (int i = 0; i < fields.length; i++) fields[i].setText(values[i]);
    }

    /**
     * Must run before nxt_b is clicked: the test below expects that without the grant the click
     * only requests the permission and saves nothing.
     */
    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Puts Play Core's fake in place of the update manager, with S's listener registered on it. */
    private static FakeAppUpdateManager fakePlay(S s) {
        // Replacing the field after start() means update events come from the fake, and
        // registering s.listener lets the download's progress reach S.
        FakeAppUpdateManager play = new FakeAppUpdateManager(s);
        s.appUpdateManager = play;
        play.registerListener(s.listener);
        return play;
    }

    private static void downloadUpdate(FakeAppUpdateManager play, S s) {
        // One version above the build makes an update available; the later calls walk it through
        // acceptance and download. Idling the main looper runs posted callbacks before anything is
        // asserted.
        play.setUpdateAvailable(BuildConfig.VERSION_CODE + 1);
        play.startUpdateFlowForResult(play.getAppUpdateInfo().getResult(), AppUpdateType.FLEXIBLE, s, S.UPDATE_CODE);
        play.userAcceptsUpdate();
        play.downloadStarts();
        play.downloadCompletes();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void onlineStartRestoresSavedValuesAndFlags() {
        // isAtten is left out, yet the test still expects attendance checked, while false for
        // isSig and isGc and true for isVc come back as written; commit writes before start()
        // reads.
        prefs().edit().putString("NOS", "5").putString("AA", "90").putString("A", "80").putString("B", "70")
                .putString("C", "60").putString("D", "50").putString("E", "40")
                .putBoolean("isSig", false).putBoolean("isGc", false).putBoolean("isVc", true).commit();
        S s = start();
        assertNotNull("OneSignal initialised", OneSignal.getDeviceState());
        assertEquals("5", s.nos_et.getText().toString());
        assertEquals("40", s.e_et.getText().toString());
        assertFalse(s.sig_cb.isChecked());
        assertTrue(s.atten_cb.isChecked());
        assertTrue(s.vc_cb.isChecked());
        assertFalse(s.gc_cb.isChecked());
        assertTrue(S.isVc);
        assertTrue(s.nxt_b.isEnabled());
        assertNotNull("update check ran", s.appUpdateManager);
    }

    @Test
    public void firstRunChecksAttendanceSignatureAndGreenWithNextOff() {
        // Nothing is seeded, so these are the defaults the test expects from an empty preferences
        // file.
        S s = start();
        assertTrue(s.atten_cb.isChecked() && s.sig_cb.isChecked() && s.gc_cb.isChecked());
        assertFalse(s.bc_cb.isChecked() || s.yc_cb.isChecked() || s.vc_cb.isChecked() || s.lgc_cb.isChecked());
        assertEquals("", s.nos_et.getText().toString());
        assertFalse(s.nxt_b.isEnabled());
    }

    @Test
    public void offlineStartShowsAlertThatCannotBeCancelled() {
        prefs().edit().putString("NOS", "5").commit();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        S s = start();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ShadowAlertDialog shown = shadowOf(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("Alert", shown.getTitle().toString());
        assertEquals("Please check your internet connection & try again", shown.getMessage().toString());
        // Not cancellable, so back or a touch outside the dialog cannot close it.
        assertFalse(shown.isCancelable());
        assertEquals("Exit", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // NOS was stored as 5 above, so an empty field shows that the offline start skips the
        // restore as well as the update check.
        assertEquals("nothing restored", "", s.nos_et.getText().toString());
        assertNull("no update check", s.appUpdateManager);
    }

    @Test
    public void nextIsEnabledOnlyWhileAllSevenFieldsHoldText() {
        S s = start();
        // E left empty keeps Next off; filling it with 40 turns it on, and clearing D turns it off
        // again.
        fill(s, "5", "90", "80", "70", "60", "50", "");
        assertFalse(s.nxt_b.isEnabled());
        s.e_et.setText("40");
        assertTrue(s.nxt_b.isEnabled());
        s.d_et.setText("");
        assertFalse(s.nxt_b.isEnabled());
    }

    @Test
    public void checkBoxesSetFlagsAndKeepAtMostOneOfFive() {
        S s = start();
        s.sig_cb.setChecked(false);
        s.atten_cb.setChecked(false);
        assertFalse(S.isSig || S.isAtten);
        // Checking Blue unchecks the default Green, checking Light green then unchecks Blue, and
        // clearing Light green leaves all five false, so having none checked is allowed.
        s.bc_cb.setChecked(true);
        assertTrue(S.isBc);
        assertFalse(s.gc_cb.isChecked() || S.isGc);
        s.lgc_cb.setChecked(true);
        assertTrue(S.isLgc);
        assertFalse(s.bc_cb.isChecked() || S.isBc);
        s.lgc_cb.setChecked(false);
        assertFalse(S.isBc || S.isYc || S.isGc || S.isVc || S.isLgc);
    }

    @Test
    public void nextWithoutPermissionOnlyAsksForIt() {
        S s = start();
        fill(s, "5", "90", "80", "70", "60", "50", "40");
        s.nxt_b.performClick();
        String[] asked = shadowOf(s).getLastRequestedPermission().requestedPermissions;
        assertTrue(java.util.Arrays.asList(asked).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertFalse(prefs().contains("NOS"));
    }

    @Test
    public void nextMarksTheFirstFieldOutOfRangeAndSavesNothing() {
        grantStorage();
        S s = start();
        // 21 is one above the upper bound of 20 for the subject count.
        fill(s, "21", "90", "80", "70", "60", "50", "40");
        s.nxt_b.performClick();
        assertEquals("Enter value between 1 to 20", s.nos_et.getError().toString());
        // 20 now passes; C holds 0, below the lower bound of 1, and D holds 101, above 100. Only
        // C, the first bad field in order, gets an error.
        fill(s, "20", "90", "80", "70", "0", "101", "40");
        s.nxt_b.performClick();
        assertEquals("Enter value between 1 to 100", s.c_et.getError().toString());
        assertNull("only the first is marked", s.d_et.getError());
        assertFalse(prefs().contains("NOS"));
        assertNull(shadowOf(s).getNextStartedActivity());
    }

    @Test
    public void nextInRangeFadesInSavesAndOpensM() {
        grantStorage();
        S s = start();
        // 1 and 100 sit on the bounds and are accepted.
        fill(s, "1", "100", "80", "70", "60", "50", "1");
        s.yc_cb.setChecked(true);
        s.atten_cb.setChecked(false);
        s.nxt_b.performClick();
        assertNotNull("fade-in started", s.nxt_b.getAnimation());
        assertEquals("1", prefs().getString("NOS", null));
        assertEquals("100", prefs().getString("AA", null));
        assertTrue(prefs().getBoolean("isYc", false));
        // A default of true makes these checks fail unless false was actually stored; Yellow
        // replaced the default Green.
        assertFalse(prefs().getBoolean("isGc", true));
        assertFalse(prefs().getBoolean("isAtten", true));
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals(M.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void downloadedUpdateOffersReloadWhichCompletesIt() {
        S s = start();
        FakeAppUpdateManager play = fakePlay(s);
        downloadUpdate(play, s);
        TextView text = s.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Updating", text.getText().toString());
        TextView reload = s.findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals("Reload", reload.getText().toString());
        reload.performClick();
        // The fake shows its install splash once completeUpdate is called, so this proves that
        // Reload completed the update.
        assertTrue(play.isInstallSplashScreenVisible());
    }

    @Test
    public void destroyedScreenStopsHearingTheUpdate() {
        ActivityController<S> screen = Robolectric.buildActivity(S.class).setup();
        S s = screen.get();
        FakeAppUpdateManager play = fakePlay(s);
        // The screen is destroyed before the download, so no snackbar should appear: the listener
        // must stop acting once the screen is gone.
        screen.pause().stop().destroy();
        downloadUpdate(play, s);
        assertNull(s.findViewById(com.google.android.material.R.id.snackbar_text));
    }
}
