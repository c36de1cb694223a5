package com.tortadex.indigotv;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Shows the names of the list it was handed; the caller refills that list in place and calls
 * notifyDataSetChanged.
 */
public class VivaDramaEpisodesAdapter extends ArrayAdapter<String> {
    public VivaDramaEpisodesAdapter(Context context, ArrayList<String> names) {
        super(context, android.R.layout.simple_list_item_1, names);
    }
}
