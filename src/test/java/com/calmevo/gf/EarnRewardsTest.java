package com.calmevo.gf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calmevo.gf.Activity.EarnRewards;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EarnRewardsTest extends ScreenTest {
    private EarnRewards screen;
    private RecyclerView tasks;

    private EarnRewards open() {
        screen = Robolectric.buildActivity(EarnRewards.class).setup().get();
        tasks = screen.findViewById(R.id.recycler_view);
        return screen;
    }

    /** Opens the screen for a device the back end knows, and waits for the instructions dialog. */
    private Dialog openKnown() throws Exception {
        server("check_availability.php", "serial_no", serial);
        open();
        waitFor(() -> latestDialog() != null && latestDialog().findViewById(R.id.html) != null);
        return latestDialog();
    }

    private String points() {
        return text(screen.findViewById(R.id.user_points));
    }

    /** Taps a task row and waits for the ad; gives the ad's body (tap to click) and its Close button. */
    private ViewGroup tapTask(int position) throws Exception {
        row(tasks, position).findViewById(R.id.ad_layout).performClick();
        waitFor(() -> !(latestDialog() instanceof AlertDialog) && latestDialog().isShowing());
        return (ViewGroup) ((ViewGroup) latestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    private void watchTask(int position, long seconds) throws Exception {
        ViewGroup ad = tapTask(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        ad.getChildAt(1).performClick();
    }

    private void waitForRow(final int position, final String text) throws Exception {
        waitFor(() -> row(tasks, position) != null && text.equals(text(row(tasks, position).findViewById(R.id.ad_text))));
    }

    @Test
    public void openShowsTodaysTasksAndNoPoints() throws Exception {
        openKnown();
        assertEquals(4, tasks.getAdapter().getItemCount());
        assertEquals("Task 1: click the ad", text(row(tasks, 0).findViewById(R.id.ad_text)));
        assertEquals("Task 4: watch the ad", text(row(tasks, 3).findViewById(R.id.ad_text)));
        assertEquals("0 Points", points());
    }

    @Test
    public void instructionsShowNumberedAndCancelCloses() throws Exception {
        Dialog instructions = openKnown();
        String rules = text(instructions.findViewById(R.id.html));
        assertTrue(rules, rules.startsWith("1. Tap a task to open its ad.\n\n2. Click the ad"));
        assertTrue(rules, rules.contains("\n\n3. Each task done"));
        instructions.findViewById(R.id.cancel).performClick();
        assertFalse(instructions.isShowing());
    }

    @Test
    public void anotherDevicesReferralCodeGivesTheBonusThenTheInstructions() throws Exception {
        String code = server("check_availability.php", "serial_no", "referrer-of-" + serial).getString("referral_code");
        open();
        waitFor(() -> latestDialog() != null && latestDialog().findViewById(R.id.referral_code) != null);
        Dialog referral = latestDialog();
        ((EditText) referral.findViewById(R.id.referral_code)).setText(code);
        referral.findViewById(R.id.save).performClick();
        SweetAlertDialog congratulation = sweetAlert("Congratulation");
        assertEquals("You got 5 bonus points", congratulation.getContentText());
        assertFalse(referral.isShowing());
        assertEquals(5, server("fetch_rewards.php", "serial_no", serial).getInt("total_points"));
        confirm(congratulation);
        waitFor(() -> latestDialog().findViewById(R.id.html) != null);
    }

    @Test
    public void referralCodeChecks() throws Exception {
        open();
        waitFor(() -> latestDialog() != null && latestDialog().findViewById(R.id.referral_code) != null);
        Dialog referral = latestDialog();
        String own = server("check_availability.php", "serial_no", serial).getString("referral_code");
        EditText code = referral.findViewById(R.id.referral_code);
        referral.findViewById(R.id.save).performClick();
        assertEquals("Enter referral_code", code.getError().toString());
        code.setText("ABC");
        referral.findViewById(R.id.save).performClick();
        assertEquals("Enter valid referral code", code.getError().toString());
        code.setText("000000");
        referral.findViewById(R.id.save).performClick();
        SweetAlertDialog sorry = sweetAlert("Sorry!");
        assertEquals("This referral code is not valid", sorry.getContentText());
        assertTrue(referral.isShowing());
        sorry.dismiss();
        code.setText(own);
        referral.findViewById(R.id.save).performClick();
        waitFor(() -> latestDialog() != sorry && latestDialog() instanceof SweetAlertDialog);
        assertEquals("Sorry!", ((SweetAlertDialog) latestDialog()).getTitleText());
        latestDialog().dismiss();
        referral.findViewById(R.id.skip).performClick();
        assertFalse(referral.isShowing());
        waitFor(() -> latestDialog().findViewById(R.id.html) != null);
        assertEquals(0, server("fetch_rewards.php", "serial_no", serial).getInt("total_points"));
    }

    @Test
    public void failedAnswersStillCloseTheLoader() throws Exception {
        open();
        waitFor(() -> latestDialog() != null && latestDialog().findViewById(R.id.referral_code) != null);
        ((EditText) latestDialog().findViewById(R.id.referral_code)).setText("000000");
        cutOff = "match_referral.php";
        latestDialog().findViewById(R.id.save).performClick();
        waitForLoaderClosed(screen);
        cutOff = "earn_instruction.php";
        open();
        waitForLoaderClosed(screen);
        cutOff = null;
        Object rule = data.remove("instruction.2.1");
        try {
            open();
            waitForLoaderClosed(screen);
        } finally {
            data.put("instruction.2.1", rule);
        }
    }

    @Test
    public void clickingTheAdOfAClickTaskDoesItOnce() throws Exception {
        openKnown().dismiss();
        tapTask(0).getChildAt(0).performClick();
        waitForRow(0, "Task 1 done");
        assertEquals("1 Points", points());
        assertTrue(screen.getSharedPreferences("ARRAY", 0).getString("Set", "").contains("Task 1 done"));
        row(tasks, 0).findViewById(R.id.ad_layout).performClick();
        assertEquals("This task is already completed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adThatFailsToLoadClosesTheSpinner() throws Exception {
        openKnown().dismiss();
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        row(tasks, 0).findViewById(R.id.ad_layout).performClick();
        Dialog spinner = latestDialog();
        // one task at a time: while the spinner shows, its endless animation never lets the looper idle
        for (int i = 0; i < 10 && spinner.isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertFalse(spinner.isShowing());
        assertEquals("Task 1: click the ad", text(row(tasks, 0).findViewById(R.id.ad_text)));
    }

    @Test
    public void viewTaskIsDoneOnlyWhenTheAdStayedOpenLongerThanItsDuration() throws Exception {
        openKnown().dismiss();
        watchTask(1, 1);
        waitFor(() -> !latestDialog().isShowing());
        assertEquals("Task 2: watch the ad", text(row(tasks, 1).findViewById(R.id.ad_text)));
        assertEquals("0 Points", points());
        watchTask(1, 6);
        waitForRow(1, "Task 2 done");
        assertEquals("1 Points", points());
    }

    @Test
    public void lastTaskFinishesTheDay() throws Exception {
        openKnown().dismiss();
        for (int position = 0; position < 4; position++) {
            if (position % 2 == 0) {
                tapTask(position).getChildAt(0).performClick();
            } else {
                watchTask(position, 6);
            }
            if (position < 3) {
                waitForRow(position, "Task " + (position + 1) + " done");
            }
        }
        SweetAlertDialog goodJob = sweetAlert("Good job!");
        int credited = server("fetch_rewards.php", "serial_no", serial).getInt("total_points");
        assertEquals(4, credited);
        assertEquals(credited + " points have been added to your account", goodJob.getContentText());
        assertEquals(View.GONE, tasks.getVisibility());
        assertEquals("", screen.getSharedPreferences("ARRAY", 0).getString("Set", ""));
        assertEquals(300, server("check_availability.php", "serial_no", serial).getInt("status"));
    }

    @Test
    public void reopeningResumesSavedProgress() throws Exception {
        openKnown().dismiss();
        tapTask(0).getChildAt(0).performClick();
        waitForRow(0, "Task 1 done");
        latestDialog().dismiss();
        open();
        waitForRow(0, "Task 1 done");
        assertEquals("Task 2: watch the ad", text(row(tasks, 1).findViewById(R.id.ad_text)));
        assertEquals("1 Points", points());
    }

    @Test
    public void finishedDeviceIsToldItIsNotAvailable() throws Exception {
        server("check_availability.php", "serial_no", serial);
        server("complete_task.php", "serial_no", serial, "points", "4");
        open();
        SweetAlertDialog error = sweetAlert("Not available");
        assertEquals("You have done today's tasks. Come back tomorrow.", error.getContentText());
        assertEquals(null, tasks.getAdapter());
    }
}
