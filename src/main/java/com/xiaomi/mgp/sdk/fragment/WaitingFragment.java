/*
 * Untitled dialog that shows a channel icon and a description, both read from the fragment
 * arguments when its view is created.
 */
package com.xiaomi.mgp.sdk.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.R;
import com.xiaomi.mgp.sdk.utils.PluginsUtil;

/**
 * Waiting dialog of a running request: the channel's icon (argument "channelId") and what is
 * being done (argument "desc").
 */
public class WaitingFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.migame_fragment_waiting, container, false);
        // Arguments must be set before the dialog is shown. A missing channelId reads as 0 and is
        // passed to PluginsUtil.getIcon as 0.
        Bundle args = getArguments();
        ((ImageView) view.findViewById(R.id.img_waiting_icon)).setImageResource(PluginsUtil.getIcon(args.getInt("channelId")));
        ((TextView) view.findViewById(R.id.tv_waiting_desc)).setText(args.getString("desc"));
        return view;
    }
}
