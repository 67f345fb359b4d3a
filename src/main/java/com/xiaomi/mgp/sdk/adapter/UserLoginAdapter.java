/*
 * Lists login channels in a RecyclerView and defines the row holder and click interface that the
 * other SDK adapters reuse. Each row shows the channel's icon and name from PluginsUtil with no
 * status, and a click passes the channel id to the listener. Models are copied on construction and
 * in setModels, which also refreshes the whole list.
 */
package com.xiaomi.mgp.sdk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.R;
import com.xiaomi.mgp.sdk.model.UserLoginModel;
import com.xiaomi.mgp.sdk.utils.PluginsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The login channels, each with its icon and name; a click hands on the channel id.
 */
public class UserLoginAdapter extends RecyclerView.Adapter<UserLoginAdapter.ChannelHolder> {

    private final Context mContext;
    private List<UserLoginModel> mModels;
    private OnItemClicklistener mListener;

    public UserLoginAdapter(Context context, List<UserLoginModel> models) {
        mContext = context;
        mModels = new ArrayList<>(models);
    }

    public void setModels(List<UserLoginModel> models) {
        mModels = new ArrayList<>(models);
        notifyDataSetChanged();
    }

    public void setOnItemClicklistener(OnItemClicklistener listener) {
        mListener = listener;
    }

    @Override
    public ChannelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChannelHolder(LayoutInflater.from(mContext).inflate(R.layout.migame_item_channel, parent, false));
    }

    @Override
    public void onBindViewHolder(ChannelHolder holder, int position) {
        // Final so that the click listener created below can capture it. The listener is rebuilt
        // on each bind because holders are recycled across positions.
        final int channelId = mModels.get(position).getChannelId();
        holder.bind(PluginsUtil.getIcon(channelId), mContext.getString(PluginsUtil.getName(channelId)), "");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener must be set before rows can be clicked.
                mListener.onItemClick(channelId);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mModels.size();
    }

    /**
     * Receives the channel id of the clicked row. UserAcquireAdapter also uses it.
     */
    public interface OnItemClicklistener {
        void onItemClick(int channelId);
    }

    /**
     * A row of migame_item_channel: icon, name and status.
     */
    static class ChannelHolder extends RecyclerView.ViewHolder {

        final ImageView iconView;
        final TextView nameView;
        final TextView statusView;

        /**
         * Looks up the three views once per inflated row, so later binds do not search the view
         * tree again.
         */
        ChannelHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.img_item_icon);
            nameView = itemView.findViewById(R.id.tv_item_name);
            statusView = itemView.findViewById(R.id.tv_item_status);
        }

        void bind(int icon, String name, String status) {
            iconView.setImageResource(icon);
            nameView.setText(name);
            statusView.setText(status);
            // An empty status collapses the view: login rows pass "" and show only the icon and
            // name, while a bind status label stays visible. The status must not be null.
            statusView.setVisibility(status.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }
}
