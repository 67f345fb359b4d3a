/*
 * Dialog that shows a waiting state with a switch-account button until refreshLoadingContent gives
 * it a channel and a login sub-code. It then shows the channel's icon, name and result text, and
 * dismisses itself after CLOSE_DELAY_MS. The state lives in fields, so a refresh that arrives
 * before the view exists is shown when onCreateView runs. Dismissal resets the channel, so the
 * next showing starts in the waiting state.
 */
package com.xiaomi.mgp.sdk.fragment;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.R;
import com.xiaomi.mgp.sdk.presenter.UserProxy;
import com.xiaomi.mgp.sdk.utils.PluginsUtil;

/**
 * Loading page shown while a login result waits to be handed on: until then the player may switch
 * account; once refreshed with the result it shows the channel and the outcome, then closes.
 */
public class UserLoadingFragment extends DialogFragment {

    private static final long CLOSE_DELAY_MS = 1500L;

    private ImageView iconView;
    private TextView contentView;
    private Button switchBtn;
    /**
     * -1 means there is no result yet, and showContent then picks the waiting state.
     */
    private int channelId = -1;
    private int subCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.migame_fragment_user_loading, container, false);
        iconView = view.findViewById(R.id.img_loading_icon);
        contentView = view.findViewById(R.id.tv_loading_content);
        switchBtn = view.findViewById(R.id.btn_loading_switch);
        switchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the switch request to UserProxy. This dialog stays open.
                UserProxy.getInstance().deliverUserChangeMessager();
            }
        });
        showContent();
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reset so that the same fragment, shown again, starts waiting instead of repeating the
        // last result. subCode is kept, but it is only read once a channel is set.
        channelId = -1;
    }

    public void refreshLoadingContent(int channelId, int subCode) {
        this.channelId = channelId;
        this.subCode = subCode;
        showContent();
    }

    private void showContent() {
        // The views exist only after onCreateView. Until then the fields hold the state, and
        // onCreateView calls this method again.
        if (contentView == null) {
            return;
        }
        if (channelId == -1) {
            iconView.setImageResource(R.drawable.migame_icon_channel_other);
            contentView.setText(R.string.migame_login_loading);
            switchBtn.setVisibility(View.VISIBLE);
            return;
        }
        iconView.setImageResource(PluginsUtil.getIcon(channelId));
        String name = getActivity().getString(PluginsUtil.getName(channelId));
        // subCode 510014 gives the success text, 510016 the expired text, and any other value the
        // failed text.
        int result = subCode == 510014 ? R.string.migame_login_success
                : subCode == 510016 ? R.string.migame_login_expired : R.string.migame_login_failed;
        contentView.setText(name + " " + getActivity().getString(result));
        switchBtn.setVisibility(View.GONE);
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The check skips dismissal if the fragment was removed during the delay. State
                // loss is allowed because the timer may fire after the activity has saved its
                // state.
                if (isAdded()) {
                    dismissAllowingStateLoss();
                }
            }
        }, CLOSE_DELAY_MS);
    }
}
