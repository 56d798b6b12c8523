/*
 * Shows the user's reward points and withdrawal history and lets them file a redemption request,
 * every request keyed by the device serial number. onCreate wires the views and calls initFields,
 * which builds the navigation drawer and then calls getPermission. Once READ_PHONE_STATE is
 * granted, getPermission reads the serial, checks connectivity, shows the shared loading view
 * mView and calls fetch_user_points, which chains to user_history to fill the RecyclerView. The
 * redeem button opens a form dialog that is checked against minimum_redeem_points from the last
 * fetch and then posted by request_redeem; a confirmed success calls fetch_user_points again to
 * refresh both the points and the list.
 */
package com.calmevo.gf.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.calmevo.gf.Adapter.CustomAdapter;
import com.calmevo.gf.Adapter.SideMenuAdapter;
import com.calmevo.gf.Constant.Constant;
import com.calmevo.gf.Constant.NavConstant;
import com.calmevo.gf.Modal.SlidingMenu;
import com.calmevo.gf.R;
import com.roger.catloadinglibrary.CatLoadingView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the two drawer toggle views can share the single onClick
 * below.
 */
public class MyRewards extends AppCompatActivity implements View.OnClickListener{
    RelativeLayout redeem,img_nav_menu;
    /**
     * Set by the first back press and cleared 2000 ms later by a Handler; a second press while it
     * is still true exits.
     */
    boolean doubleBackToExitPressedOnce = false;
    TextView total_points_txt,available_points_txt,value_txt;
    private RecyclerView recyclerView;
    private HistoryAdapter historyAdapter;
    ImageView img_nav;
    NavigationView nav_view;
    DrawerLayout drawer_layout;
    ListView menu_list;
    ArrayList<SlidingMenu> all_menu_items;
    SideMenuAdapter side_menu;
    CatLoadingView mView;
    /**
     * Filled by fetch_user_points. A non-200 reply leaves minimum_redeem_points and
     * minimum_redeem_msg at their earlier values, which are 0 and null before any 200 reply.
     */
    int total_points,available_points,minimum_redeem_points;
    /**
     * The user_ fields are copied from the redeem form just before request_redeem runs, and its
     * getParams reads them when the request is sent; user_payment_way is set by the spinner
     * listener instead.
     */
    String minimum_redeem_msg,user_name,user_mobile,user_email,user_payment_way,user_withdrawl_points,value;
    String emailPattern = "[a-zA-Z0-9._-]+@[a-z0-9-]+(\\.[a-z0-9-]+)*\\.[a-z]+";
    /**
     * Echoed back in onRequestPermissionsResult to recognise this request.
     */
    private static final int READ_PHONE_STATE_PERMISSIONS_REQUEST = 1;
    /**
     * One map per history row with the keys date_time, mobile, payment_way, payment_status and
     * withdrawl_points; user_history fills it and HistoryAdapter reads it.
     */
    ArrayList<Map<String,Object>> dataArrayList;

    /**
     * Set by getPermission before any request is sent, and posted as serial_no by all three
     * requests.
     */
    String device_serial_no;

    /**
     * Each URL is rebuilt on every call of its request method rather than cached.
     */
    private String fetch_rewards_url,withdrawl_url,withdrawl_history_url;

    //redeem_dialog
    Dialog dialog;
    //no_internet_dialog
    Dialog custom_dialog;

    /**
     * Parallel arrays: the title at index i goes with the image at index i, and the spinner's
     * selected position picks the title.
     */
    String[] spinnerTitles;
    int[] spinnerImages;

    /**
     * Needs API O because it reaches getPermission, which calls Build.getSerial on newer releases.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_rewards);

        // Filled before any redeem tap, since initiatePopupWindow hands both arrays to the spinner
        // adapter.
        spinnerTitles = new String[]{"Phonepe", "Paytm", "Google Pay"};
        spinnerImages = new int[]{R.drawable.phonepe, R.drawable.paytm,  R.drawable.googlepay};

        redeem = findViewById(R.id.redeem);
        total_points_txt = findViewById(R.id.total_points);
        available_points_txt = findViewById(R.id.available_points);
        value_txt = findViewById(R.id.value);

        recyclerView = findViewById(R.id.recycler_view);

        // One loading view is reused for every request; it is shown before each request and
        // dismissed in its handlers.
        mView = new CatLoadingView();
        // Created here because user_history clears and refills this same list on every call.
        dataArrayList = new ArrayList<>();

        redeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap builds a new dialog and stores it in the dialog field, so
                // request_redeem later dismisses the most recent one.
                initiatePopupWindow(R.style.DialogTheme);
            }
        });

        // Runs last so that all views above are bound before the points fetch can start.
        initFields();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void initFields(){

        img_nav_menu = findViewById(R.id.img_nav_menu);
        nav_view = findViewById(R.id.nav_view);
        drawer_layout = findViewById(R.id.drawer_layout);
        menu_list = findViewById(R.id.menu_list);

        img_nav = findViewById(R.id.img_nav);

        img_nav_menu.setOnClickListener(this);
        img_nav.setOnClickListener(this);

        drawer_layout.clearFocus();
        // The menu list is kept in a field so the item click handler can look up a name by
        // position.
        all_menu_items = NavConstant.prepareMenu(this);
        side_menu = new SideMenuAdapter(this,all_menu_items);
        menu_list.setAdapter(side_menu);

        menu_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                // Closes the drawer first so it is not left open when this screen is returned to.
                if (drawer_layout.isDrawerOpen(Gravity.START)){
                    drawer_layout.closeDrawer(Gravity.START);
                }
                // A new NavConstant is made per click, with this activity passed as both
                // arguments.
                NavConstant navigation = new NavConstant(MyRewards.this, MyRewards.this);
                navigation.openActivity(all_menu_items.get(position).getMenu_name());
            }
        });

        // Called last, so the points fetch starts only after the drawer is ready.
        getPermission();
    }

    @TargetApi(Build.VERSION_CODES.O)
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void getPermission(){
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            // The return value is not used; the request below is made either way.
            shouldShowRequestPermissionRationale(
                    Manifest.permission.READ_PHONE_STATE);
            // The answer arrives in onRequestPermissionsResult, which calls this method again once
            // the permission is granted.
            requestPermissions(
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    READ_PHONE_STATE_PERMISSIONS_REQUEST);
        } else {
            // API 25 and lower read the Build.SERIAL field, and newer releases call
            // Build.getSerial, which needs the granted permission. The two conditions are
            // complementary, so exactly one branch runs.
            if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.N_MR1){
                device_serial_no = Build.SERIAL;
                // When offline, isNetworkAvailable shows a dialog whose OK button calls
                // getPermission again because of the "fetch_user_points" tag.
                if (isNetworkAvailable("fetch_user_points")){
                    mView.show(getSupportFragmentManager(), "");
                    // The loading view can't be dismissed by touching outside it; only the request
                    // handlers close it.
                    mView.setCanceledOnTouchOutside(false);
                    fetch_user_points();
                }
            }else if (Build.VERSION.SDK_INT>Build.VERSION_CODES.N_MR1){
                device_serial_no = Build.getSerial();
                if (isNetworkAvailable("fetch_user_points")){
                    mView.show(getSupportFragmentManager(), "");
                    mView.setCanceledOnTouchOutside(false);
                    fetch_user_points();
                }
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void fetch_user_points() {
        // Constant.url_Address is Base64-decoded twice to get the base address. UTF-8 is a charset
        // every Java platform must support, so the catch blocks are not expected to run.
        byte[] data1 = android.util.Base64.decode(Constant.url_Address, android.util.Base64.DEFAULT);
        String text = "";
        try {
            text = new String(data1, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Extracting url
        byte[] data2 = android.util.Base64.decode(text, android.util.Base64.DEFAULT);
        try {
            text = new String(data2, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The script name is appended with no separator, so the decoded base must already end
        // where a path segment can follow.
        fetch_rewards_url = text + "fetch_rewards.php";
        // A new RequestQueue is created on every call.
        RequestQueue queue = Volley.newRequestQueue(this);
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, fetch_rewards_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String status = obj.getString("status");
                    // The status arrives as a string; a non-numeric value throws, and the catch
                    // below dismisses the loading view.
                    if (Integer.parseInt(status)==200){
                        // Every point field is parsed with Integer.parseInt, so a missing or
                        // non-numeric field ends in the catch with the display unchanged.
                        total_points = Integer.parseInt(obj.getString("total_points"));
                        available_points = Integer.parseInt(obj.getString("available_points"));
                        minimum_redeem_points = Integer.parseInt(obj.getString("minimum_redeem_points"));
                        minimum_redeem_msg = obj.getString("minimum_redeem_msg");
                        value = obj.getString("value");

                        total_points_txt.setText(Integer.toString(total_points));
                        available_points_txt.setText(Integer.toString(available_points));
                        value_txt.setText(value);
                        // mView is deliberately left showing here; user_history dismisses it when
                        // its own reply arrives.
                        user_history();
                    }else {
                        // Any non-200 status shows zero points but still reads "value"; if that
                        // key is missing, the catch handles it.
                        total_points = 0;
                        available_points = 0;
                        value = obj.getString("value");
                        total_points_txt.setText(Integer.toString(total_points));
                        available_points_txt.setText(Integer.toString(available_points));
                        value_txt.setText(value);
                        user_history();
                    }

                } catch (final Exception e) {
                    // Any parse failure only hides the loading view, so the previous values stay
                    // on screen.
                    mView.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mView.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("serial_no", device_serial_no);

                return params;
            }
        };

        // Sets an initial timeout of 0 ms and at most one retry, with Volley's default backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void user_history() {
        // Clears the list first so a refresh does not duplicate rows. On the first call
        // historyAdapter is still null, and the empty catch absorbs the resulting exception while
        // leaving the list cleared.
        try {
            dataArrayList.clear();
            historyAdapter.notifyDataSetChanged();
        }catch (Exception e){

        }
        byte[] data1 = android.util.Base64.decode(Constant.url_Address, android.util.Base64.DEFAULT);
        String text = "";
        try {
            text = new String(data1, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Extracting url
        byte[] data2 = android.util.Base64.decode(text, android.util.Base64.DEFAULT);
        try {
            text = new String(data2, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        withdrawl_history_url = text + "withdrawl_history.php";
        RequestQueue queue = Volley.newRequestQueue(this);
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, withdrawl_history_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String status = obj.getString("status");
                    // Only status 200 produces rows; any other status leaves the list empty and
                    // just dismisses the loading view.
                    if (Integer.parseInt(status)==200){
                        JSONArray historyarray = obj.getJSONArray("history");
                        for (int i = 0; i < historyarray.length(); i++) {
                            Map<String, Object> datanum = new HashMap<>();
                            JSONObject dataobj = historyarray.getJSONObject(i);
                            String dataobj_date_time = dataobj.getString("date_time");
                            String dataobj_mobile = dataobj.getString("mobile");
                            String dataobj_payment_way = dataobj.getString("payment_way");
                            // The row's "status" key is stored under "payment_status" in the map
                            // the adapter reads.
                            String dataobj_payment_status = dataobj.getString("status");
                            String dataobj_withdrawl_points = dataobj.getString("withdrawl_points");

                            datanum.put("date_time", dataobj_date_time);
                            datanum.put("mobile", dataobj_mobile);
                            datanum.put("payment_way", dataobj_payment_way);
                            datanum.put("payment_status", dataobj_payment_status);
                            datanum.put("withdrawl_points", dataobj_withdrawl_points);
                            dataArrayList.add(datanum);
                        }
                        // Dismissed here, after the rows are built, which ends the loading view
                        // that fetch_user_points left open.
                        mView.dismiss();
                        // A new adapter and layout manager are attached on every call, all over
                        // the same dataArrayList object.
                        historyAdapter = new HistoryAdapter(dataArrayList);
                        LinearLayoutManager layoutManager
                                = new LinearLayoutManager(MyRewards.this, LinearLayoutManager.VERTICAL, false);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(historyAdapter);
                    }else {
                        mView.dismiss();
                    }
                } catch (final Exception e) {
                    mView.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mView.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("serial_no", device_serial_no);

                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    @Override
    public void onClick(View v) {
        // Both ids toggle the drawer in the same way: close it if it is open, otherwise open it.
        switch (v.getId()){
            case R.id.img_nav:
                if (drawer_layout.isDrawerOpen(Gravity.START)){
                    drawer_layout.closeDrawer(Gravity.START);
                }else{
                    drawer_layout.openDrawer(Gravity.START);
                }
                break;

            case R.id.img_nav_menu:
                if (drawer_layout.isDrawerOpen(Gravity.START)){
                    drawer_layout.closeDrawer(Gravity.START);
                }else{
                    drawer_layout.openDrawer(Gravity.START);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout navigation_drawer = findViewById(R.id.drawer_layout);
        if (navigation_drawer.isDrawerOpen(Gravity.START)){
            navigation_drawer.closeDrawer(Gravity.START);
        }else{
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }

            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Click back again to exit", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce=false;
                }
            }, 2000);
        }
    }

    /**
     * Builds and shows the redeem form dialog; style is applied as the window's animation
     * resource.
     */
    private void initiatePopupWindow(int style) {
        try {
            // We need to get the instance of the LayoutInflater, use the context of this Activity
            dialog = new Dialog(MyRewards.this);
            // The transparent background lets the inflated layout's own shape show instead of the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            LayoutInflater inflater = (LayoutInflater) MyRewards.this
                    .getSystemService(MyRewards.this.LAYOUT_INFLATER_SERVICE);

            // Inflate the view from a predefined XML layout
            View layout = inflater.inflate(R.layout.custom_redeem_layout,
                    null);

            Button save = layout.findViewById(R.id.save);
            Button close_dialog = layout.findViewById(R.id.close);

            EditText name = layout.findViewById(R.id.name);
            EditText mobile = layout.findViewById(R.id.mobile);
            EditText email = layout.findViewById(R.id.email);
            EditText redeem_points = layout.findViewById(R.id.redeem_points);
            Spinner reddem_way = layout.findViewById(R.id.reddem_way);

            CustomAdapter customAdapter = new CustomAdapter(MyRewards.this,spinnerTitles,spinnerImages);
            reddem_way.setAdapter(customAdapter);

            reddem_way.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Stores the title at the chosen position, which request_redeem later sends as
                    // payment_way.
                    user_payment_way = spinnerTitles[position];
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            save.setOnClickListener(new View.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                @Override
                public void onClick(View v) {

                    // When offline, the no-internet dialog opens; its OK button only closes it,
                    // because the tag here is "redeem".
                    if (isNetworkAvailable("redeem")){
                        // Checks run in order, and the first failure sets an error on that field,
                        // focuses it and stops. The mobile number must be exactly 10 characters,
                        // so "98765" fails the length test; only the length is checked here, not
                        // the digits.
                        if (TextUtils.isEmpty(name.getText().toString())){
                            name.setError("Enter name");
                            name.requestFocus();
                        }else if (TextUtils.isEmpty(mobile.getText().toString())){
                            mobile.setError("Enter mobile");
                            mobile.requestFocus();
                        }else if (mobile.getText().toString().length()<10){
                            mobile.setError("Shuld be 10 digits");
                            mobile.requestFocus();
                        }else if (mobile.getText().toString().length()>10){
                            mobile.setError("Shuld be 10 digits");
                            mobile.requestFocus();
                        }else if (TextUtils.isEmpty(email.getText().toString())){
                            email.setError("Enter email");
                            email.requestFocus();
                        }else if (!email.getText().toString().matches(emailPattern)){
                            email.setError("Invalid email");
                            email.requestFocus();
                        }else if (TextUtils.isEmpty(redeem_points.getText().toString())){
                            redeem_points.setError("Enter reddem points");
                            redeem_points.requestFocus();
                        }else {
                            user_name = name.getText().toString();
                            user_mobile = mobile.getText().toString();
                            user_email = email.getText().toString();
                            user_withdrawl_points = redeem_points.getText().toString();
                            // Compared with minimum_redeem_points from the last fetch: with a
                            // minimum of 500, an entry of 499 shows minimum_redeem_msg and 500
                            // sends the request.
                            int number = Integer.parseInt(user_withdrawl_points);

                            if (number>=minimum_redeem_points){
                                mView.show(getSupportFragmentManager(), "");
                                mView.setCanceledOnTouchOutside(false);
                                // The form stays open while the request runs; request_redeem's
                                // reply decides whether it closes.
                                request_redeem();
                            }else {
                                new SweetAlertDialog(MyRewards.this, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText("Sorry")
                                        .setContentText(minimum_redeem_msg)
                                        .show();
                            }
                        }
                    }

                }
            });

            close_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // requestWindowFeature must come before setContentView, because Android rejects window
            // feature requests made after content is added.
            dialog.setCanceledOnTouchOutside(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layout);
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // Changes the window's attribute object in place to apply the animation style; from
            // the redeem button this is R.style.DialogTheme.
            lp.windowAnimations = style;
            dialog.show();

        }catch (Exception e){
            // Any failure while building the dialog is only printed, and no form appears.
            e.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void request_redeem() {
        byte[] data1 = android.util.Base64.decode(Constant.url_Address, android.util.Base64.DEFAULT);
        String text = "";
        try {
            text = new String(data1, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Extracting url
        byte[] data2 = android.util.Base64.decode(text, android.util.Base64.DEFAULT);
        try {
            text = new String(data2, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        withdrawl_url = text + "withdrawl.php";
        RequestQueue queue = Volley.newRequestQueue(this);
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, withdrawl_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String status = obj.getString("status");
                    String msg = obj.getString("msg");

                    // On 200 the form closes, and the success alert's confirm button shows the
                    // loading view again and refreshes the points and history.
                    if (Integer.parseInt(status)==200){
                        dialog.dismiss();
                        new SweetAlertDialog(MyRewards.this, SweetAlertDialog.SUCCESS_TYPE)
                                .setTitleText("Request Accepted!")
                                .setContentText(msg)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismissWithAnimation();
                                        mView.show(getSupportFragmentManager(), "");
                                        mView.setCanceledOnTouchOutside(false);
                                        fetch_user_points();
                                    }
                                })
                                .show();
                    }else if (Integer.parseInt(status)==300){
                        new SweetAlertDialog(MyRewards.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Opps!")
                                .setContentText(msg)
                                .show();
                    }else {
                        // Any other status closes the form and shows a warning.
                        dialog.dismiss();
                        new SweetAlertDialog(MyRewards.this, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText("Warning!")
                                .setContentText(msg)
                                .show();
                    }
                    // Runs after all three branches, so the loading view closes once the alert is
                    // up.
                    mView.dismiss();
                } catch (final Exception e) {
                    mView.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mView.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The params are read from the fields when Volley builds the request body, after
                // the save handler has copied the form values.
                params.put("serial_no", device_serial_no);
                params.put("name", user_name);
                params.put("mobile",user_mobile);
                params.put("email",user_email);
                params.put("payment_way",user_payment_way);
                params.put("withdrawl_points",user_withdrawl_points);

                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Binds each history row as a card. The animation direction follows scroll direction: binding
     * positions 0, 1, 2 plays up_from_bottom each time, and then binding 1 plays down_from_top.
     */
    public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.MyViewHolder> {

        ArrayList<Map<String,Object>> historyList;
        /**
         * Starts at -1 so the first bound row, position 0, counts as moving down.
         */
        private int lastPosition = -1;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            protected TextView payment_amount,date,mobile,via,status;
            protected CardView cardView;

            public MyViewHolder(View view) {
                super(view);
                this.payment_amount= view.findViewById(R.id.payment_amount);
                this.date= view.findViewById(R.id.date);
                this.mobile= view.findViewById(R.id.mobile);
                this.via= view.findViewById(R.id.via);
                this.status= view.findViewById(R.id.status);
                this.cardView=view.findViewById(R.id.card_view);
            }
        }

        public HistoryAdapter(ArrayList<Map<String,Object>> historyList) {
            // Keeps the passed list itself, not a copy, so clearing dataArrayList also empties
            // this adapter.
            this.historyList = historyList;
        }

        @Override
        public HistoryAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.custom_history, parent, false);
            return new MyViewHolder(itemView);
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {

            Animation animation = AnimationUtils.loadAnimation(
                    MyRewards.this, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
            holder.itemView.startAnimation(animation);
            lastPosition = position;

            // Reads dataArrayList rather than historyList; user_history passes dataArrayList to
            // the constructor, so both names refer to the same list.
            Map<String, Object> datanum = dataArrayList.get(position);
            String points = datanum.get("withdrawl_points").toString();
            int point_value = Integer.parseInt(points);
            // Integer division by 10 drops the remainder: 125 points show an amount of 12.
            int amount = point_value/10;
            String date_time = datanum.get("date_time").toString();
            holder.payment_amount.setText(Integer.toString(amount));
            // Shows the first 10 characters of date_time, so the value must be at least 10
            // characters long or substring throws.
            holder.date.setText("Date : "+date_time.substring(0,10));
            holder.mobile.setText("Mobile : "+datanum.get("mobile").toString());
            holder.via.setText("Via : "+datanum.get("payment_way").toString());
            holder.status.setText("Status : "+datanum.get("payment_status").toString());
        }

        @Override
        public int getItemCount() {
            // Item count comes from historyList, which is the same object as dataArrayList.
            return historyList.size();
        }

    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // A grant calls getPermission again, which now takes its granted branch and starts the
        // fetch. A denial shows a warning whose confirm button asks again, so the screen keeps
        // prompting until the permission is granted.
        if (requestCode == READ_PHONE_STATE_PERMISSIONS_REQUEST) {
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getPermission();
            } else {
                new SweetAlertDialog(MyRewards.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Permission Required")
                        .setContentText("This permission is required for your unique device indentification.")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                                getPermission();
                            }
                        })
                        .show();
            }
        } else {
            // Request codes other than READ_PHONE_STATE_PERMISSIONS_REQUEST go to the superclass
            // unchanged.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Returns true when there is an active network. Otherwise it shows the no-internet dialog and
     * returns false, and the fetch_or_redeem tag decides what that dialog's OK button does.
     */
    public boolean isNetworkAvailable(final String fetch_or_redeem) {
        boolean isNetworkEnabled = false;
        ConnectivityManager manager = (ConnectivityManager) MyRewards.this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which is the only
        // case treated as offline here.
        if (null == activeNetwork) {
            try {
                // We need to get the instance of the LayoutInflater, use the context of this Activity
                custom_dialog = new Dialog(MyRewards.this);
                custom_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                LayoutInflater inflater = (LayoutInflater) MyRewards.this
                        .getSystemService(MyRewards.this.LAYOUT_INFLATER_SERVICE);

                // Inflate the view from a predefined XML layout
                View layout = inflater.inflate(R.layout.custom_no_internet_layout,
                        null);

                RelativeLayout ok = layout.findViewById(R.id.ok);

                ok.setOnClickListener(new View.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.O)
                    @Override
                    public void onClick(View v) {
                        custom_dialog.dismiss();
                        // Only the points fetch retries; for the "redeem" tag the button just
                        // closes the dialog.
                        if (fetch_or_redeem.equals("fetch_user_points")){
                            getPermission();
                        }
                    }
                });

                custom_dialog.setCanceledOnTouchOutside(false);
                // Called before setContentView for the same reason as in the redeem dialog.
                custom_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                custom_dialog.setContentView(layout);

                custom_dialog.show();

            }catch (Exception e){
                // A failure while building this dialog is only printed, and the method still
                // returns false.
                e.printStackTrace();
            }
        }else {
            isNetworkEnabled = true;
        }
        return isNetworkEnabled;
    }
}
