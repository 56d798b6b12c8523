package com.calmevo.gf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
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
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the back-end stand-in once and gives each test a device of its own with READ_PHONE_STATE granted. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    private static BackEnd backEnd;
    private static int devices;
    protected String serial;

    @Before
    public void newDevice() throws Exception {
        if (backEnd == null) {
            backEnd = new BackEnd(BackEnd.load(BackEnd.DATA));
            backEnd.serve(BackEnd.PORT);
        }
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
