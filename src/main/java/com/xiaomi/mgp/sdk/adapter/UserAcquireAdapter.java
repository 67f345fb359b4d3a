/*
 * Lists the channels an account can be bound to, using the shared channel row. Each row shows the
 * channel's icon and name from PluginsUtil plus a bound or not-bound status text. Rows whose
 * status equals STATUS_HAS_BIND are disabled and have no click listener. Other rows pass their
 * channel id to the listener interface shared with UserLoginAdapter.
 */
package com.xiaomi.mgp.sdk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.mgp.sdk.R;
import com.xiaomi.mgp.sdk.model.UserAcquireModel;
import com.xiaomi.mgp.sdk.utils.PluginsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The channels the account can be bound to; bound ones are marked and take no click, a click on
 * the others hands on the channel id.
 */
public class UserAcquireAdapter extends RecyclerView.Adapter<UserLoginAdapter.ChannelHolder> {

    private final Context mContext;
    private List<UserAcquireModel> mModels;
    private UserLoginAdapter.OnItemClicklistener mListener;

    public UserAcquireAdapter(Context context, List<UserAcquireModel> models) {
        mContext = context;
        mModels = new ArrayList<>(models);
    }

    public void setModels(List<UserAcquireModel> models) {
        mModels = new ArrayList<>(models);
    }

    public void setOnItemClicklistener(UserLoginAdapter.OnItemClicklistener listener) {
        mListener = listener;
    }

    @Override
    public UserLoginAdapter.ChannelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserLoginAdapter.ChannelHolder(LayoutInflater.from(mContext).inflate(R.layout.migame_item_channel, parent, false));
    }

    @Override
    public void onBindViewHolder(UserLoginAdapter.ChannelHolder holder, int position) {
        UserAcquireModel model = mModels.get(position);
        final int channelId = model.getChannelId();
        // Any status other than STATUS_HAS_BIND, including values outside the two constants,
        // counts as not bound.
        boolean bound = model.getStatus() == UserAcquireModel.STATUS_HAS_BIND;
        holder.bind(PluginsUtil.getIcon(channelId), mContext.getString(PluginsUtil.getName(channelId)),
                mContext.getString(bound ? R.string.migame_bind_status_bound : R.string.migame_bind_status_not_bound));
        holder.itemView.setEnabled(!bound);
        // Clearing the listener matters because holders are reused. Without it, a bound row could
        // keep the click of an unbound channel that was bound earlier to the same holder.
        holder.itemView.setOnClickListener(bound ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener must be set before an unbound row is clicked.
                mListener.onItemClick(channelId);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mModels.size();
    }
}
