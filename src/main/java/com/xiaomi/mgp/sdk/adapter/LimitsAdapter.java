package com.xiaomi.mgp.sdk.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The tips of a notice, one text row each of the given layout.
 */
public class LimitsAdapter extends ArrayAdapter<String> {

    public LimitsAdapter(Context context, int resource, List<String> tips) {
        super(context, resource, tips);
    }
}
