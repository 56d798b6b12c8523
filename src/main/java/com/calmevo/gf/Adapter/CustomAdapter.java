package com.calmevo.gf.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevo.gf.R;

public class CustomAdapter extends BaseAdapter {
    Context context;
    String[] titles;
    int[] images;

    public CustomAdapter(Context context, String[] titles, int[] images) {
        this.context = context;
        this.titles = titles;
        this.images = images;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.custom_spinner_item, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.image)).setImageResource(images[position]);
        ((TextView) convertView.findViewById(R.id.title)).setText(titles[position]);
        return convertView;
    }
}
