package com.calmevo.gf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import backend.BackEnd;
import cn.pedant.SweetAlert.SweetAlertDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the back-end stand-in once and gives each test a device of its own with READ_PHONE_STATE granted. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    private static BackEnd backEnd;
    private static int devices;
    protected static Properties data;
    /** An endpoint whose answers come cut off halfway, as a dropped connection leaves them. */
    protected static String cutOff;
    protected String serial;

    @Before
    public void newDevice() throws Exception {
        if (backEnd == null) {
            data = BackEnd.load(BackEnd.DATA);
            backEnd = new BackEnd(data) {
                @Override
                public synchronized String answer(String endpoint, Map<String, String> form) {
                    String answer = super.answer(endpoint, form);
                    return endpoint.equals(cutOff) ? answer.substring(0, answer.length() / 2) : answer;
                }
            };
            backEnd.serve(BackEnd.PORT);
        }
        cutOff = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        serial = "device-" + ++devices;
        ShadowBuild.setSerial(serial);
    }

    /** Asks the back end directly, as the screens' requests do. */
    protected static JSONObject server(String endpoint, String... fields) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (int i = 0; i < fields.length; i += 2) {
            form.put(fields[i], fields[i + 1]);
        }
        return new JSONObject(backEnd.answer(endpoint, form));
    }

    /** Runs the main looper, where Volley hands on its answers, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Waits until the screen's loading view is gone. */
    protected static void waitForLoaderClosed(final FragmentActivity screen) throws Exception {
        waitFor(() -> screen.getSupportFragmentManager().getFragments().isEmpty());
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for a SweetAlertDialog with this title and gives it. */
    protected static SweetAlertDialog sweetAlert(final String title) throws Exception {
        waitFor(() -> latestDialog() instanceof SweetAlertDialog && latestDialog().isShowing()
                && title.equals(((SweetAlertDialog) latestDialog()).getTitleText()));
        return (SweetAlertDialog) latestDialog();
    }

    protected static void confirm(SweetAlertDialog dialog) {
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    protected static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
