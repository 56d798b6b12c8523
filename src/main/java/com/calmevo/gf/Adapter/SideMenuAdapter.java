package com.calmevo.gf.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmevo.gf.Modal.SlidingMenu;
import com.calmevo.gf.R;

import java.util.ArrayList;

public class SideMenuAdapter extends BaseAdapter {
    Context context;
    ArrayList<SlidingMenu> menu_items;

    public SideMenuAdapter(Context context, ArrayList<SlidingMenu> menu_items) {
        this.context = context;
        this.menu_items = menu_items;
    }

    @Override
    public int getCount() {
        return menu_items.size();
    }

    @Override
    public Object getItem(int position) {
        return menu_items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.side_menu_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.menu_name)).setText(menu_items.get(position).getMenu_name());
        return convertView;
    }
}
