package com.tortadex.indigotv;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The settings grid on a TV, in the order of SettingActivity's switch.
 */
public class DataAdapterTv extends ArrayAdapter<String> {
    public DataAdapterTv(Context context) {
        super(context, android.R.layout.simple_list_item_1, context.getResources().getStringArray(R.array.settings_items_tv));
    }
}
