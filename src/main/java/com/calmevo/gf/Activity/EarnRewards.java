/*
 * Runs a rewards screen that asks a server whether this device, identified by its serial number,
 * may earn, then lists ad tasks and counts a task as done when the user clicks an interstitial ad
 * or watches one long enough. onCreate wires the drawer menu, then getPermission gets
 * READ_PHONE_STATE, reads the serial and calls check_availability. That call either restores the
 * task list and ad settings cached in the "ARRAY" and "OBJ" preferences, or fetches them through
 * task_for_user, which goes on to fetch_earn_instruction. Tapping a task loads an interstitial
 * whose listener advances no_of_task_completed. It then saves the row through task_complete or,
 * once every row is done, posts the total through complete_task. The CatLoadingView mView is shown
 * before each network chain and dismissed on every success, error and parse-failure path.
 */
package com.calmevo.gf.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmevo.gf.Adapter.SideMenuAdapter;
import com.calmevo.gf.Constant.Constant;
import com.calmevo.gf.Constant.NavConstant;
import com.calmevo.gf.Modal.SlidingMenu;
import com.calmevo.gf.R;
import com.roger.catloadinglibrary.CatLoadingView;

import dmax.dialog.SpotsDialog;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the two drawer toggles. Every server call here is a
 * Volley POST to the same decoded base address plus a PHP endpoint name. Each call builds its own
 * RequestQueue and uses the same retry policy.
 */
public class EarnRewards extends AppCompatActivity implements View.OnClickListener{
    DrawerLayout drawer_layout;
    ImageView img_nav;
    RelativeLayout img_nav_menu;
    NavigationView nav_view;
    ListView menu_list;
    ArrayList<SlidingMenu> all_menu_items;
    SideMenuAdapter side_menu;


    private TaskAdapter taskAdapter;
    private RecyclerView recyclerView;
    /**
     * Rows of the task list, shared by the adapter, the ad listener and task_complete. Each map
     * holds id, new_task, done_task, fail_task, type and task. task is the label shown; it starts
     * equal to new_task and is replaced by done_task once the row is finished, so task equal to
     * done_task is the completion test used everywhere.
     */
    ArrayList<Map<String, Object>> dataModelArrayList;
    private String check_availability_url;
    private String task_for_user_url;
    private String complete_task_url;

    /**
     * Set by the first back press and reset by a Handler 2000 ms later, so only a second press
     * inside that window finishes the activity.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * no_of_task_completed is both the number of finished rows and the points shown and posted.
     * The "ARRAY" preferences hold the list JSON under "Set", "OBJ" holds the ad settings under
     * "SetObj", and "CODE" holds the "Referral_code" flag.
     */
    int no_of_task_completed=0; SharedPreferences sharedPreferencesArray,sharedPreferencesObj,referral_code_alert;
    /**
     * Second-of-minute readings taken when the interstitial is shown and when it closes.
     * adMobDuration is their difference, which is compared with adDuration.
     */
    int adMobStartSec; int adMobStopSec; int adMobDuration;
    TextView user_points;
    private InterstitialAd interstitial;
    /**
     * current_interstitial_ad_click is reset to 0 each time an ad is displayed and set to 1 on the
     * first click, so repeated clicks on one ad count at most one task. dialog is the SpotsDialog
     * shown while an ad loads.
     */
    int current_interstitial_ad_click=0; AlertDialog dialog;
    /**
     * adViewType and adClickType are compared with a row's type. They decide whether closing after
     * a long enough view, or a click, completes that row. adDuration is the view threshold,
     * compared with a difference of seconds.
     */
    String adViewType; String adClickType; int adDuration; CatLoadingView mView;
    Dialog custom_dialog;

    /**
     * Request code matched in onRequestPermissionsResult; results for any other code go to the
     * superclass.
     */
    private static final int READ_PHONE_STATE_PERMISSIONS_REQUEST = 1;
    /**
     * referral_code_custom_alert holds the last status parsed in check_availability. A value of
     * 201 makes fetch_earn_instruction offer the referral dialog instead of the instruction
     * dialog.
     */
    String device_serial_no; int referral_code_custom_alert=200; Dialog referral_code_custom_dialog;
    private String match_referral_url; private String earn_instruction_url; Dialog earn_instruction_custom_dialog;
    /**
     * Rules appended by fetch_earn_instruction and rendered as a numbered list by
     * earn_instruction_popup.
     */
    ArrayList<String> instruction = new ArrayList<>();



    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earn_rewards);
        mView= new CatLoadingView();

        recyclerView = findViewById(R.id.recycler_view);
        // Shows zero until a cached or fetched list sets the real count.
        user_points=findViewById(R.id.user_points); user_points.setText("0 Points");
        // check_availability reads these same files and keys, and task_complete and complete_task
        // write them, so the names must stay in step across those methods.
        sharedPreferencesArray = getSharedPreferences("ARRAY", MODE_PRIVATE);
        sharedPreferencesObj = getSharedPreferences("OBJ", MODE_PRIVATE);
        referral_code_alert = getSharedPreferences("CODE", MODE_PRIVATE);

        // initFields ends by calling getPermission, which starts the network flow, so views and
        // preferences must already be assigned when this runs.
        initFields();
    }
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void initFields() {
        img_nav_menu=findViewById(R.id.img_nav_menu);
        nav_view = findViewById(R.id.nav_view);
        drawer_layout = findViewById(R.id.drawer_layout);
        menu_list = findViewById(R.id.menu_list);
        img_nav = findViewById(R.id.img_nav);
        // Both the icon and its surrounding layout route to onClick, which toggles the drawer the
        // same way for either id.
        img_nav_menu.setOnClickListener(this);
        img_nav.setOnClickListener(this);
        drawer_layout.clearFocus();

        /*set Menu*/
        all_menu_items = NavConstant.prepareMenu(this);
        side_menu = new SideMenuAdapter(this, all_menu_items);
        menu_list.setAdapter(side_menu);

        // Closes the drawer first, then lets NavConstant open the screen whose name matches the
        // tapped item. pos indexes all_menu_items, the same list the adapter was given.
        menu_list.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                if(drawer_layout.isDrawerOpen(Gravity.START))
                {
                    drawer_layout.closeDrawer(Gravity.START);
                }
                NavConstant navigation = new NavConstant(EarnRewards.this,EarnRewards.this);
                navigation.openActivity(all_menu_items.get(pos).getMenu_name());
            }
        });

        // Starts the permission and availability chain only after the menu is set up.
        getPermission();
    }
    /**
     * Entry point of the network flow, re-entered after a permission grant, from the denial
     * dialog's confirm and from the no-internet dialog's OK. Without the permission it only issues
     * the request, and the answer arrives in onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.O)
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void getPermission() {
        if (ContextCompat.checkSelfPermission(EarnRewards.this,Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE);
            requestPermissions(new String[]{android.Manifest.permission.READ_PHONE_STATE}, READ_PHONE_STATE_PERMISSIONS_REQUEST);
        }else {
            // API 25 and lower read Build.SERIAL directly; later releases call Build.getSerial(),
            // which needs the READ_PHONE_STATE permission checked above.
            if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.N_MR1)
            {
                device_serial_no = android.os.Build.SERIAL;
                // When offline, isNetworkAvailable shows its own dialog and returns false. Passing
                // "check_availability" makes that dialog's OK button call getPermission again,
                // retrying this whole path.
                if(isNetworkAvailable("check_availability")){
                    // Touching outside cannot close the overlay, so it stays up until a callback
                    // of check_availability or a request it chains to dismisses it.
                    mView.show(getSupportFragmentManager(), "");
                    mView.setCanceledOnTouchOutside(false);
                    check_availability();
                }

            }else{
                device_serial_no=android.os.Build.getSerial();
                if(isNetworkAvailable("check_availability")){
                    mView.show(getSupportFragmentManager(), "");
                    mView.setCanceledOnTouchOutside(false);
                    check_availability();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // img_nav and img_nav_menu behave identically: open the start drawer if closed, close it
        // if open.
        switch (v.getId()){
            case R.id.img_nav:
                if(drawer_layout.isDrawerOpen(Gravity.START))
                {
                    drawer_layout.closeDrawer(Gravity.START);
                }
                else{
                    drawer_layout.openDrawer(Gravity.START);
                }
                break;
            case R.id.img_nav_menu:
                if(drawer_layout.isDrawerOpen(Gravity.START))
                {
                    drawer_layout.closeDrawer(Gravity.START);
                }
                else{
                    drawer_layout.openDrawer(Gravity.START);
                }
                break;
            default:
                break;
        }
    }
    /**
     * An open drawer takes the back press and only closes. Otherwise the first press warns and the
     * second press within 2000 ms exits.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout navigation_drawer = findViewById(R.id.drawer_layout);
        if(navigation_drawer.isDrawerOpen(Gravity.START)){
            navigation_drawer.closeDrawer(Gravity.START);
        }else{
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Click back again to exit", Toast.LENGTH_SHORT).show();
            // Example: a press at 0 s shows the toast and sets the flag, and a press at 1.5 s
            // finishes the activity. A press at 2.5 s finds the flag already cleared and warns
            // again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce=false;
                }
            }, 2000);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void check_availability(){
        // Constant.url_Address is Base64-decoded twice, each step reading the previous bytes as
        // UTF-8, and the result prefixes the endpoint file name. Every request method here repeats
        // these three lines.
        byte[] data1 = Base64.decode(Constant.url_Address, Base64.DEFAULT);
        byte[] data2 = Base64.decode(new String(data1, StandardCharsets.UTF_8), Base64.DEFAULT);
        check_availability_url=new String(data2, StandardCharsets.UTF_8)+"check_availability.php";
        RequestQueue requestQueue = Volley.newRequestQueue(EarnRewards.this);
        StringRequest postRequest = new StringRequest(Request.Method.POST, check_availability_url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try{
                            JSONObject obj = new JSONObject(response);
                            String status =obj.getString("status");
                            // Stored before branching so that, after the list loads,
                            // fetch_earn_instruction can tell a 201 answer from a 200 one.
                            referral_code_custom_alert=Integer.parseInt(status);
                            // Both 200 and 201 lead to the task list. Any other status dismisses
                            // the overlay and shows the server's availability and msg fields in an
                            // error alert.
                            if(Integer.parseInt(status)==200 || Integer.parseInt(status)==201){
                                Gson gson = new Gson();
                                String json = sharedPreferencesArray.getString("Set", "");
                                String json1 = sharedPreferencesObj.getString("SetObj", "");
                                // An empty "Set" string means nothing is cached, so the list comes
                                // from task_for_user. Otherwise the cached list and ad settings
                                // are restored and no further request follows, so instructions and
                                // the referral dialog appear only on the fetch path.
                                if (json.isEmpty()) {
                                    task_for_user();
                                } else {
                                    Type type = new TypeToken<ArrayList<Map<String, Object>>>() {}.getType();
                                    dataModelArrayList = gson.fromJson(json, type);
                                    Iterator iterator = dataModelArrayList.iterator();  Map<String, Object> iValue;
                                    // Recounts finished rows from the cache using the
                                    // task-equals-done_task test. Example: a cached list of three
                                    // rows where one row's task matches its done_task restores 1
                                    // point.
                                    while (iterator.hasNext()) {
                                        iValue = (Map) iterator.next();
                                        if(String.valueOf(iValue.get("task")).equals(String.valueOf(iValue.get("done_task")))){
                                            no_of_task_completed=no_of_task_completed+1;
                                        }
                                    }
                                    // Reads the settings task_complete saved under "SetObj".
                                    // adDuration was stored as a string there, which is why it is
                                    // parsed back to int.
                                    Type type1 = new TypeToken<Map<String, Object>>() {}.getType();
                                    Map<String,Object> obj_map = gson.fromJson(json1, type1);
                                    adViewType = (String) obj_map.get("adViewType");
                                    adClickType = (String) obj_map.get("adClickType");
                                    String adDisplay = (String) obj_map.get("adDuration");
                                    adDuration = Integer.parseInt(adDisplay);
                                    user_points.setText(no_of_task_completed+" Points");
                                    // On the cached path the overlay is dismissed here, because no
                                    // further request is made.
                                    mView.dismiss();
                                    taskAdapter = new TaskAdapter(dataModelArrayList);
                                    LinearLayoutManager layoutManager = new LinearLayoutManager(EarnRewards.this, LinearLayoutManager.VERTICAL, false);
                                    recyclerView.setLayoutManager(layoutManager);
                                    recyclerView.setAdapter(taskAdapter);
                                }
                            }else{
                                mView.dismiss();
                                String msg =obj.getString("msg");
                                String availability =obj.getString("availability");
                                new SweetAlertDialog(EarnRewards.this, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText(availability)
                                        .setContentText(msg)
                                        .show();
                            }
                        }catch (JSONException e) {
                            e.printStackTrace();
                            mView.dismiss();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mView.dismiss();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                // Identifies the device to the server with the serial read in getPermission;
                // complete_task and get_points_by_referral_code send the same value.
                params.put("serial_no", device_serial_no);
                return params;
            }
        };
        // Arguments are an initial timeout of 0 ms, one retry and Volley's default backoff
        // multiplier; every request here uses the same policy.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }


    /**
     * Fetches the ad settings and the task rows from the server, shows them, then chains to
     * fetch_earn_instruction. The overlay stays up on success; it is dismissed only on parse
     * failure, on a network error, or later by fetch_earn_instruction.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void task_for_user(){
        byte[] data1 = Base64.decode(Constant.url_Address, Base64.DEFAULT);
        byte[] data2 = Base64.decode(new String(data1, StandardCharsets.UTF_8), Base64.DEFAULT);
        task_for_user_url=new String(data2, StandardCharsets.UTF_8)+"task_for_user.php";
        RequestQueue requestQueue = Volley.newRequestQueue(EarnRewards.this);
        StringRequest postRequest = new StringRequest(Request.Method.POST, task_for_user_url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try{
                            JSONObject obj = new JSONObject(response);
                            // A new list replaces any earlier one, so the response alone defines
                            // the rows.
                            dataModelArrayList=new ArrayList<>();
                            // These settings live only in fields until task_complete writes them
                            // to "OBJ" together with the list.
                            adViewType = obj.getString("view_type");
                            adClickType = obj.getString("click_type");
                            adDuration = obj.getInt("duration");
                            JSONArray data_array = obj.getJSONArray("data");
                            for(int i=0;i<data_array.length();i++){
                                Map<String, Object> map = new HashMap<>();
                                JSONObject obj_data=data_array.getJSONObject(i);
                                String id =obj_data.getString("id");
                                String new_task =obj_data.getString("new_task");
                                String done_task =obj_data.getString("done_task");
                                String fail_task =obj_data.getString("fail_task");
                                String type =obj_data.getString("type");
                                map.put("id",id);
                                map.put("new_task",new_task);
                                map.put("done_task",done_task);
                                map.put("fail_task",fail_task);
                                // task starts as new_task, so a fresh row is unfinished until
                                // task_complete copies done_task into it. Example: a row with
                                // new_task "A" and done_task "B" shows "A", and after completion
                                // shows "B".
                                map.put("task",new_task);
                                map.put("type",type);
                                dataModelArrayList.add(map);
                            }
                            taskAdapter = new TaskAdapter(dataModelArrayList);
                            LinearLayoutManager layoutManager = new LinearLayoutManager(EarnRewards.this, LinearLayoutManager.VERTICAL, false);
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setAdapter(taskAdapter);
                            // Chained here so the instruction rules load only after the list is on
                            // screen.
                            fetch_earn_instruction();
                        }catch (JSONException e) {
                            e.printStackTrace();
                            mView.dismiss();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mView.dismiss();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                // This endpoint receives no parameters.
                Map<String, String>  params = new HashMap<String, String>();
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }



    /**
     * Binds each row's task label to a button layout. Tapping an unfinished row opens a loading
     * dialog and starts show_interstitial_ad for that position.
     */
    public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.MyViewHolder> {
        ArrayList<Map<String, Object>> taskList;
        /**
         * Position of the last bound row, used to choose the slide direction; -1 makes the first
         * bind count as moving down the list.
         */
        private int lastPosition = -1;

        public TaskAdapter(ArrayList<Map<String, Object>> taskList){
            this.taskList=taskList;
        }
        public class MyViewHolder extends RecyclerView.ViewHolder{
            protected RelativeLayout ad_layout;
            protected TextView ad_text;
            public MyViewHolder(View itemView){
                super(itemView);
                ad_text = itemView.findViewById(R.id.ad_text);
                ad_layout = itemView.findViewById(R.id.ad_layout);
            }
        }
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_ads_btn, parent, false);
            return new MyViewHolder(itemView);
        }
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            // Example: binding positions 0, 1 and 2 uses up_from_bottom each time. Then rebinding
            // 1 while scrolling back uses down_from_top.
            Animation animation = AnimationUtils.loadAnimation(EarnRewards.this, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
            holder.itemView.startAnimation(animation);
            lastPosition = position;
            final Map<String,Object> map = dataModelArrayList.get(position);
            holder.ad_text.setText(map.get("task").toString());
            holder.ad_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same completion test as the recount in check_availability, so finished rows
                    // only show a toast and load no ad.
                    if(String.valueOf(map.get("task")).equals(String.valueOf(map.get("done_task"))))
                    {
                        Toast toast = Toast.makeText(EarnRewards.this, "This task is already completed", Toast.LENGTH_SHORT); toast.setGravity(Gravity.CENTER, 0, 0);toast.show();
                    }else {
                        // The spinner stays up until the ad loads (displayInterstitial dismisses
                        // it) or fails to load.
                        dialog = new SpotsDialog(EarnRewards.this);
                        dialog.show();
                        show_interstitial_ad(position);
                    }
                }
            });
        }
        @Override
        public int getItemCount() {
            // task_complete only replaces entries in place with set, so this size never changes
            // while the screen is open.
            return taskList.size();
        }
    }
    /**
     * Creates a new InterstitialAd for every tap. The listener captures position, so its callbacks
     * update the row that was tapped.
     */
    private void show_interstitial_ad(final int position) {
        interstitial = new InterstitialAd(EarnRewards.this);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.setAdUnitId(getString(R.string.interstitial_full_screen_ad));
        // Load ads into Interstitial Ads
        interstitial.loadAd(adRequest);
        interstitial.setAdListener(new AdListener() {
            public void onAdLoaded() {
                // A successful load records the start time and shows the ad.
                displayInterstitial();
            }
            public void onAdFailedToLoad(int errorCode) {
                // A failed load only closes the spinner; no task is counted.
                dialog.dismiss();
            }
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onAdClicked() {
                Map<String,Object> map = dataModelArrayList.get(position);
                // Only rows whose type equals adClickType are completed by a click.
                if(adClickType.equals(map.get("type"))){
                    // The flag is reset to 0 in displayInterstitial, so only the first click on a
                    // shown ad reaches the counting below.
                    if(current_interstitial_ad_click==0){
                        current_interstitial_ad_click=1;
                        no_of_task_completed=no_of_task_completed+1;
                        // When the count reaches the list size the total is posted through
                        // complete_task; otherwise the row is saved locally. Example: with 5 rows
                        // and 4 done, this click makes 5, so complete_task runs and the last row
                        // is not rewritten.
                        if(no_of_task_completed==dataModelArrayList.size()){
                            mView.show(getSupportFragmentManager(), "");
                            complete_task();
                        }else{
                            task_complete(position);
                        }
                    }
                }
            }
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void onAdClosed() {
                Map<String,Object> map = dataModelArrayList.get(position);
                // Only rows whose type equals adViewType are completed on close, and only when the
                // measured view is strictly longer than adDuration.
                if(adViewType.equals(map.get("type"))){
                    Date date = new Date(System.currentTimeMillis());
                    Time time = new Time(date.getTime());
                    adMobStopSec = time.getSeconds();
                    if(adMobStopSec<adMobStartSec){
                        // the minute rolled over while the ad was shown
                        adMobDuration=(60-adMobStartSec)+adMobStopSec;
                        // Example: a start at second 50 and a stop at second 10 give (60-50)+10 =
                        // 20. With adDuration 15 the row completes; with 20 it does not, because
                        // the comparison is strict.
                        if(adMobDuration>adDuration){
                            no_of_task_completed=no_of_task_completed+1;
                            if(no_of_task_completed==dataModelArrayList.size()){
                                mView.show(getSupportFragmentManager(), "");
                                complete_task();
                            }else{
                                task_complete(position);
                            }
                        }
                    }else{
                        // Example: a start at second 5 and a stop at second 30 give 25 seconds.
                        adMobDuration=adMobStopSec-adMobStartSec;
                        if(adMobDuration>adDuration){
                            no_of_task_completed=no_of_task_completed+1;
                            if(no_of_task_completed==dataModelArrayList.size()){
                                mView.show(getSupportFragmentManager(), "");
                                complete_task();
                            }else{
                                task_complete(position);
                            }
                        }
                    }
                }
            }
        });
    }
    /**
     * Records the start second that onAdClosed measures against and reopens click counting. Both
     * happen before show so they apply to the ad about to appear. If the ad is not loaded, nothing
     * is shown and the spinner stays open.
     */
    public void displayInterstitial() {
        Date date = new Date(System.currentTimeMillis());
        Time time = new Time(date.getTime());
        adMobStartSec = time.getSeconds();
        current_interstitial_ad_click=0;
        if (interstitial.isLoaded()) {
            dialog.dismiss();
            interstitial.show();
        }
    }
    /**
     * Marks a row finished by building a copy whose task is done_task and storing it at the same
     * index. It then persists the list and ad settings so check_availability can restore progress
     * on the next launch.
     */
    private void task_complete(int position) {
        Map<String, Object> map = dataModelArrayList.get(position);
        Map<String, Object> updatemap = new HashMap<>();
        updatemap.put("id",map.get("id"));
        updatemap.put("new_task",map.get("new_task"));
        updatemap.put("done_task",map.get("done_task"));
        updatemap.put("fail_task",map.get("fail_task"));
        // This swap makes task equal done_task, the condition the adapter and the recount both
        // test.
        updatemap.put("task",map.get("done_task"));
        updatemap.put("type",map.get("type"));
        dataModelArrayList.set(position, updatemap);
        // Clearing first leaves "Set" as the only key in the file after the write below.
        sharedPreferencesArray.edit().clear().commit();
        Gson gson = new Gson();
        String json = gson.toJson(dataModelArrayList);
        SharedPreferences.Editor editor = sharedPreferencesArray.edit();
        editor.putString("Set", json);
        editor.commit();  Map<String, String> obj_map = new HashMap<>();
        obj_map.put("adViewType", adViewType);
        obj_map.put("adClickType", adClickType);
        // Saved as a string; check_availability parses it back with Integer.parseInt.
        obj_map.put("adDuration", String.valueOf(adDuration));
        sharedPreferencesObj.edit().clear().commit();
        String json_obj = gson.toJson(obj_map);
        SharedPreferences.Editor editor1 = sharedPreferencesObj.edit();
        editor1.putString("SetObj", json_obj);
        editor1.commit();
        user_points.setText(no_of_task_completed+" Points");
        // Setting the adapter again rebinds every row, so the changed label appears.
        recyclerView.setAdapter(taskAdapter);
    }
    /**
     * Posts the serial and the final point total. On success it hides the list, clears both caches
     * so the next launch fetches a fresh list, and shows the server's msg.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void complete_task(){
        byte[] data1 = Base64.decode(Constant.url_Address, Base64.DEFAULT);
        byte[] data2 = Base64.decode(new String(data1, StandardCharsets.UTF_8), Base64.DEFAULT);
        complete_task_url=new String(data2, StandardCharsets.UTF_8)+"complete_task.php";
        RequestQueue requestQueue = Volley.newRequestQueue(EarnRewards.this);
        StringRequest postRequest = new StringRequest(Request.Method.POST, complete_task_url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try{
                            JSONObject obj = new JSONObject(response);
                            String msg =obj.getString("msg");
                            mView.dismiss();
                            recyclerView.setVisibility(View.GONE);
                            sharedPreferencesArray.edit().clear().commit();
                            sharedPreferencesObj.edit().clear().commit();
                            new SweetAlertDialog(EarnRewards.this, SweetAlertDialog.SUCCESS_TYPE)
                                    .setTitleText("Good job!")
                                    .setContentText(msg)
                                    .show();
                        } catch(Exception e){
                            // This catches every exception, so a malformed reply still dismisses
                            // the overlay.
                            e.printStackTrace();
                            mView.dismiss();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mView.dismiss();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("serial_no", device_serial_no);
                // Called only when no_of_task_completed equals the row count, so the total equals
                // the number of rows.
                params.put("points", String.valueOf(no_of_task_completed));
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }
    /**
     * A grant re-enters getPermission, which now reads the serial and continues. A denial shows a
     * warning whose confirm calls getPermission and asks again, so the flow cannot go on without
     * the permission.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        if (requestCode == READ_PHONE_STATE_PERMISSIONS_REQUEST) {
            // An empty grantResults array, as for an interrupted request, is treated as a denial.
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getPermission();
            } else {
                new SweetAlertDialog(EarnRewards.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Permission Required")
                        .setContentText("This permission is required for your unique device indentification.")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                getPermission();
                            }
                        })
                        .show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }



    /**
     * Shows the referral-code dialog. The "yes" flag is written under "Referral_code" before the
     * dialog is built; fetch_earn_instruction checks this flag before calling here.
     */
    private void initiatePopupWindow(int animation) {
        try {
            SharedPreferences.Editor editor = referral_code_alert.edit();
            editor.putString("Referral_code", "yes");
            editor.commit();
            referral_code_custom_dialog = new Dialog(EarnRewards.this);
            referral_code_custom_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            final View layout = inflater.inflate(R.layout.custom_referral_code_layout, null);
            Button save = layout.findViewById(R.id.save);
            Button skip = layout.findViewById(R.id.skip);
            final EditText referral_code = layout.findViewById(R.id.referral_code);
            save.setOnClickListener(new View.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                @Override
                public void onClick(View view) {
                    // When offline, the no-internet dialog appears. Its OK only closes it, because
                    // this tag is not "check_availability".
                    if(isNetworkAvailable("referral_code")){
                        // Checks run in order: empty text, then a raw length other than exactly 6,
                        // then the trimmed code is sent with the overlay shown.
                        if (TextUtils.isEmpty(referral_code.getText().toString())) {
                            referral_code.setError("Enter referral_code");
                            referral_code.requestFocus();
                        }else{
                            if(referral_code.getText().toString().length()!=6){
                                referral_code.setError("Enter valid referral code");
                                referral_code.requestFocus();
                            }else{
                                String code =referral_code.getText().toString().trim();
                                mView.show(getSupportFragmentManager(), "");
                                mView.setCanceledOnTouchOutside(false);
                                get_points_by_referral_code(code);
                            }
                        }
                    }
                }
            });
            // Skipping goes straight to the instruction dialog, the same place a successful code
            // leads to.
            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    referral_code_custom_dialog.dismiss();
                    earn_instruction_popup(R.style.DialogTheme);
                }
            });
            referral_code_custom_dialog.setCanceledOnTouchOutside(false);
            referral_code_custom_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            referral_code_custom_dialog.setContentView(layout);
            // The style resource passed in supplies the window's enter and exit animations; both
            // callers pass R.style.DialogTheme.
            referral_code_custom_dialog.getWindow().getAttributes().windowAnimations = animation;
            referral_code_custom_dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Sends the serial and the entered code. Status 200 closes the referral dialog and shows a
     * success alert whose confirm opens the instructions. Any other status leaves the referral
     * dialog open behind an error alert, so the user can try again.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void get_points_by_referral_code(final String code){
        byte[] data1 = Base64.decode(Constant.url_Address, Base64.DEFAULT);
        byte[] data2 = Base64.decode(new String(data1, StandardCharsets.UTF_8), Base64.DEFAULT);
        match_referral_url=new String(data2, StandardCharsets.UTF_8)+"match_referral.php";
        RequestQueue requestQueue = Volley.newRequestQueue(EarnRewards.this);
        StringRequest postRequest = new StringRequest(Request.Method.POST, match_referral_url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try{
                            JSONObject obj = new JSONObject(response);
                            String status =obj.getString("status");
                            String msg =obj.getString("msg");
                            if(Integer.parseInt(status)==200){
                                mView.dismiss();
                                referral_code_custom_dialog.dismiss();
                                new SweetAlertDialog(EarnRewards.this, SweetAlertDialog.SUCCESS_TYPE)
                                        .setTitleText("Congratulation")
                                        .setContentText(msg)
                                        .setConfirmText("Ok")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                sweetAlertDialog.dismissWithAnimation();
                                                earn_instruction_popup(R.style.DialogTheme);
                                            }
                                        })
                                        .show();
                            }else{
                                mView.dismiss();
                                new SweetAlertDialog(EarnRewards.this, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText("Sorry!")
                                        .setContentText(msg)
                                        .show();
                            }
                        }catch (Exception e){
                            // Any parse or number failure only dismisses the overlay, and the
                            // referral dialog stays open.
                            mView.dismiss();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mView.dismiss();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("serial_no", device_serial_no);
                params.put("referral_code", code);
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }
    /**
     * Loads the earning rules and picks the next dialog. After a 201 availability answer it offers
     * the referral dialog when the flag is unset; otherwise it shows the instructions. It is
     * reached only from task_for_user, so the cached path shows neither dialog.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void fetch_earn_instruction(){
        byte[] data1 = Base64.decode(Constant.url_Address, Base64.DEFAULT);
        byte[] data2 = Base64.decode(new String(data1, StandardCharsets.UTF_8), Base64.DEFAULT);
        earn_instruction_url=new String(data2, StandardCharsets.UTF_8)+"earn_instruction.php";
        RequestQueue requestQueue = Volley.newRequestQueue(EarnRewards.this);
        StringRequest postRequest = new StringRequest(Request.Method.POST, earn_instruction_url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try{
                            JSONObject obj = new JSONObject(response);
                            String status =obj.getString("status");
                            // Any status other than 200 just dismisses the overlay, and no dialog
                            // follows.
                            if(Integer.parseInt(status)==200){
                                JSONArray data_array = obj.getJSONArray("data");
                                for(int i=0;i<data_array.length();i++){
                                    JSONObject obj_data=data_array.getJSONObject(i);
                                    String rule =obj_data.getString("rule");
                                    instruction.add(rule);
                                }
                                mView.dismiss();
                                // For 201 the instruction dialog is not shown here; it follows the
                                // referral dialog's skip button or a successful code.
                                if(referral_code_custom_alert==201){
                                    String referral_code_alert_view = referral_code_alert.getString("Referral_code", "");
                                    if(referral_code_alert_view == "" || referral_code_alert_view == null){
                                        initiatePopupWindow(R.style.DialogTheme);
                                    }
                                }else{
                                    earn_instruction_popup(R.style.DialogTheme);
                                }
                            }else{
                                mView.dismiss();
                            }
                        }catch (Exception e){
                            mView.dismiss();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mView.dismiss();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("id", "2");
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }

    /**
     * Joins the rules into a numbered text and shows it in a dialog that only its cancel control
     * closes. Example: rules "A" and "B" render as "1. A", a blank line, "2. B" and a blank line.
     */
    private void earn_instruction_popup(int animation) {
        try {
            earn_instruction_custom_dialog = new Dialog(EarnRewards.this);
            earn_instruction_custom_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            final View layout = inflater.inflate(R.layout.custom_earn_instruction_layout, null);
            RelativeLayout cancel = layout.findViewById(R.id.cancel);
            TextView instruction_text = layout.findViewById(R.id.html);
            StringBuffer buffer = new StringBuffer();
            for (int i=0; i<instruction.size(); i++) {
                int j = i + 1;
                buffer.append(j+". "+instruction.get(i)+"\n"+"\n");
            }
            instruction_text.setText(buffer);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    earn_instruction_custom_dialog.dismiss();
                }
            });
            earn_instruction_custom_dialog.setCanceledOnTouchOutside(false);
            earn_instruction_custom_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            earn_instruction_custom_dialog.setContentView(layout);
            earn_instruction_custom_dialog.getWindow().getAttributes().windowAnimations = animation;
            earn_instruction_custom_dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns whether an active network exists. When there is none, it shows a no-internet dialog
     * before returning false, so callers simply skip their request. The argument matters only to
     * the dialog's OK: "check_availability" retries getPermission, and any other value just closes
     * the dialog.
     */
    public boolean isNetworkAvailable(final String check_or_referral_code) {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null result from getActiveNetworkInfo means no default network is available, which is
        // the only case treated as offline.
        if (activeNetworkInfo == null) {
            try {
                custom_dialog = new Dialog(EarnRewards.this);
                custom_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                final View layout = inflater.inflate(R.layout.custom_no_internet_layout, null);
                RelativeLayout ok = layout.findViewById(R.id.ok);
                ok.setOnClickListener(new View.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.O)
                    @RequiresApi(api = Build.VERSION_CODES.O)
                    @Override
                    public void onClick(View view) {
                        custom_dialog.dismiss();
                        if(check_or_referral_code.equals("check_availability")){
                            getPermission();
                        }
                    }
                });
                custom_dialog.setCanceledOnTouchOutside(false);
                custom_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                custom_dialog.setContentView(layout);
                custom_dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        return true;
    }

}
