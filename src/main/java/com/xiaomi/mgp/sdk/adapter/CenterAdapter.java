/*
 * Lists user-center modules in a RecyclerView, reusing UserLoginAdapter's channel row holder with
 * no status text. Each row's module id chooses its title and icon, and a click passes that id to
 * the registered listener. The adapter keeps its own copy of the model list, which setModels
 * replaces as a whole.
 */
package com.xiaomi.mgp.sdk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.mgp.sdk.R;
import com.xiaomi.mgp.sdk.model.CenterModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The modules of the user center; a click hands on the module id.
 */
public class CenterAdapter extends RecyclerView.Adapter<UserLoginAdapter.ChannelHolder> {

    private final Context mContext;
    private List<CenterModel> mModels;
    private OnItemClickedListener mListener;

    public CenterAdapter(Context context, List<CenterModel> models) {
        mContext = context;
        // The list is copied, so later changes to the caller's list do not reach the adapter
        // unless setModels is called.
        mModels = new ArrayList<>(models);
    }

    public void setModels(List<CenterModel> models) {
        mModels = new ArrayList<>(models);
        // Refreshes the full list because the whole list was replaced.
        notifyDataSetChanged();
    }

    public void setClickedListener(OnItemClickedListener listener) {
        mListener = listener;
    }

    @Override
    public UserLoginAdapter.ChannelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserLoginAdapter.ChannelHolder(LayoutInflater.from(mContext).inflate(R.layout.migame_item_channel, parent, false));
    }

    @Override
    public void onBindViewHolder(UserLoginAdapter.ChannelHolder holder, int position) {
        final int moduleId = mModels.get(position).getModuleId();
        int name;
        int icon;
        // Ids 7001 and 7003 have their own text and icon. Any other id, including unknown ones,
        // shows the account entry.
        switch (moduleId) {
            case 7001:
                name = R.string.migame_center_bind;
                icon = R.drawable.migame_icon_center_bind;
                break;
            case 7003:
                name = R.string.migame_center_realname;
                icon = R.drawable.migame_icon_center_realname;
                break;
            default:
                name = R.string.migame_center_account;
                icon = R.drawable.migame_icon_center_account;
                break;
        }
        // The empty status hides the status view in ChannelHolder.bind, so a row shows only the
        // icon and title.
        holder.bind(icon, mContext.getString(name), "");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener must be set before any row can be clicked. The id is captured at bind
                // time, so a recycled holder reports the module it was last bound to.
                mListener.onItemClicked(moduleId);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mModels.size();
    }

    public interface OnItemClickedListener {
        void onItemClicked(int moduleId);
    }
}
