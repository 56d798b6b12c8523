package com.calmevo.gf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.calmevo.gf.Activity.MyRewards;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyRewardsTest extends ScreenTest {
    private MyRewards screen;

    /** A device the back end knows, with these points earned. */
    private void deviceWithPoints(String points) throws Exception {
        server("check_availability.php", "serial_no", serial);
        server("complete_task.php", "serial_no", serial, "points", points);
    }

    private MyRewards open(final String availablePoints) throws Exception {
        screen = Robolectric.buildActivity(MyRewards.class).setup().get();
        waitFor(() -> availablePoints.equals(text(screen.findViewById(R.id.available_points))));
        return screen;
    }

    private RecyclerView history() {
        return screen.findViewById(R.id.recycler_view);
    }

    private Dialog redeemDialog() {
        screen.findViewById(R.id.redeem).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return latestDialog();
    }

    private static void fill(Dialog redeem, String name, String mobile, String email, String points) {
        ((EditText) redeem.findViewById(R.id.name)).setText(name);
        ((EditText) redeem.findViewById(R.id.mobile)).setText(mobile);
        ((EditText) redeem.findViewById(R.id.email)).setText(email);
        ((EditText) redeem.findViewById(R.id.redeem_points)).setText(points);
    }

    private static String error(Dialog redeem, int field) {
        redeem.findViewById(R.id.save).performClick();
        CharSequence error = ((EditText) redeem.findViewById(field)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void openShowsPointsValueAndHistory() throws Exception {
        deviceWithPoints("250");
        server("withdrawl.php", "serial_no", serial, "name", "Asha", "mobile", "9876543210",
                "email", "asha@example.com", "payment_way", "Paytm", "withdrawl_points", "125");
        open("125");
        assertEquals("250", text(screen.findViewById(R.id.total_points)));
        assertEquals("10 points = Rs 1", text(screen.findViewById(R.id.value)));
        waitFor(() -> history().getAdapter() != null && history().getChildCount() == 1);
        View card = row(history(), 0);
        assertEquals("12", text(card.findViewById(R.id.payment_amount)));
        assertTrue(text(card.findViewById(R.id.date)).matches("Date : \\d{4}-\\d\\d-\\d\\d"));
        assertEquals("Mobile : 9876543210", text(card.findViewById(R.id.mobile)));
        assertEquals("Via : Paytm", text(card.findViewById(R.id.via)));
        assertEquals("Status : Pending", text(card.findViewById(R.id.status)));
    }

    @Test
    public void unknownDeviceShowsNoPoints() throws Exception {
        open("0");
        assertEquals("0", text(screen.findViewById(R.id.total_points)));
        assertEquals("10 points = Rs 1", text(screen.findViewById(R.id.value)));
        assertNull(history().getAdapter());
    }

    @Test
    public void acceptedRedeemIsRecordedAndReloaded() throws Exception {
        deviceWithPoints("250");
        open("250");
        Dialog redeem = redeemDialog();
        Spinner ways = redeem.findViewById(R.id.reddem_way);
        assertEquals(3, ways.getAdapter().getCount());
        View paytm = ways.getAdapter().getView(1, null, ways);
        assertEquals("Paytm", text(paytm.findViewById(R.id.title)));
        assertEquals(R.drawable.paytm, shadowOf(((ImageView) paytm.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
        ways.setSelection(1);
        fill(redeem, "Asha", "9876543210", "asha@example.com", "150");
        redeem.findViewById(R.id.save).performClick();
        SweetAlertDialog accepted = sweetAlert("Request Accepted!");
        assertFalse(redeem.isShowing());
        JSONObject request = server("withdrawl_history.php", "serial_no", serial).getJSONArray("history").getJSONObject(0);
        assertEquals("Paytm", request.getString("payment_way"));
        assertEquals(150, request.getInt("withdrawl_points"));
        confirm(accepted);
        waitFor(() -> "100".equals(text(screen.findViewById(R.id.available_points))) && history().getChildCount() == 1);
        assertEquals("Via : Paytm", text(row(history(), 0).findViewById(R.id.via)));
    }

    @Test
    public void redeemFieldChecks() throws Exception {
        deviceWithPoints("250");
        open("250");
        Dialog redeem = redeemDialog();
        assertEquals("Enter name", error(redeem, R.id.name));
        fill(redeem, "Asha", "", "", "");
        assertEquals("Enter mobile", error(redeem, R.id.mobile));
        fill(redeem, "Asha", "987654321", "", "");
        assertEquals("Shuld be 10 digits", error(redeem, R.id.mobile));
        fill(redeem, "Asha", "98765432101", "", "");
        assertEquals("Shuld be 10 digits", error(redeem, R.id.mobile));
        fill(redeem, "Asha", "9876543210", "", "");
        assertEquals("Enter email", error(redeem, R.id.email));
        fill(redeem, "Asha", "9876543210", "asha@example", "");
        assertEquals("Invalid email", error(redeem, R.id.email));
        fill(redeem, "Asha", "9876543210", "asha.k@mail.example-2.co.in", "");
        assertEquals("Enter reddem points", error(redeem, R.id.redeem_points));
        fill(redeem, "Asha", "9876543210", "asha@example.com", "99");
        redeem.findViewById(R.id.save).performClick();
        assertEquals("You need at least 100 points to redeem.", sweetAlert("Sorry").getContentText());
        assertEquals(404, server("withdrawl_history.php", "serial_no", serial).getInt("status"));
        redeem.findViewById(R.id.close).performClick();
        assertFalse(redeem.isShowing());
    }

    @Test
    public void cutOffAnswersStillCloseTheLoader() throws Exception {
        deviceWithPoints("250");
        for (String endpoint : new String[]{"fetch_rewards.php", "withdrawl_history.php"}) {
            cutOff = endpoint;
            screen = Robolectric.buildActivity(MyRewards.class).setup().get();
            waitForLoaderClosed(screen);
        }
        Dialog redeem = redeemDialog();
        fill(redeem, "Asha", "9876543210", "asha@example.com", "150");
        cutOff = "withdrawl.php";
        redeem.findViewById(R.id.save).performClick();
        waitForLoaderClosed(screen);
    }

    @Test
    public void refusedRedeems() throws Exception {
        deviceWithPoints("150");
        open("150");
        Dialog redeem = redeemDialog();
        fill(redeem, "Asha", "9876543210", "asha@example.com", "200");
        redeem.findViewById(R.id.save).performClick();
        assertEquals("You have only 150 points", sweetAlert("Opps!").getContentText());
        assertTrue(redeem.isShowing());

        serial = serial + "-unknown";
        ShadowBuild.setSerial(serial);
        open("0");
        redeem = redeemDialog();
        fill(redeem, "Asha", "9876543210", "asha@example.com", "100");
        redeem.findViewById(R.id.save).performClick();
        assertEquals("Unknown device", sweetAlert("Warning!").getContentText());
        assertFalse(redeem.isShowing());
    }
}
