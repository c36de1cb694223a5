package com.tortadex.indigotv;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The settings grid on a phone, in the order of SettingActivity's switch.
 */
public class DataAdapter extends ArrayAdapter<String> {
    public DataAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1, context.getResources().getStringArray(R.array.settings_items));
    }
}
