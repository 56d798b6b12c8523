package com.calmevo.gf.Constant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calmevo.gf.Activity.EarnRewards;
import com.calmevo.gf.Activity.MyRewards;
import com.calmevo.gf.Modal.SlidingMenu;

import java.util.ArrayList;

public class NavConstant {
    private static final String EARN_REWARDS = "Earn Rewards";
    private static final String MY_REWARDS = "My Rewards";
    Context context;
    Activity activity;

    public NavConstant(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    public static ArrayList<SlidingMenu> prepareMenu(Context context) {
        ArrayList<SlidingMenu> menu = new ArrayList<>();
        menu.add(new SlidingMenu(EARN_REWARDS));
        menu.add(new SlidingMenu(MY_REWARDS));
        return menu;
    }

    public void openActivity(String menu_name) {
        Class<? extends Activity> screen = MY_REWARDS.equals(menu_name) ? MyRewards.class : EarnRewards.class;
        if (!screen.isInstance(activity)) {
            context.startActivity(new Intent(context, screen));
        }
    }
}
