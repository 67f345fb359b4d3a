/*
 * Horizontal layout that inflates a caption and a progress bar, then fills both from two integer
 * amounts given in hundredths. setProgress divides the amounts by 100 for the caption text and
 * passes the raw values to the bar unchanged, so the bar's ratio still matches the caption.
 */
package com.xiaomi.mgp.sdk.plugins.protection.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.R;

import java.math.BigDecimal;

public class MoneyLineView extends LinearLayout {

    TextView textView;

    ProgressBar progressBar;

    public MoneyLineView(Context context) {
        super(context);
        initView(context);
    }

    public MoneyLineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.migame_progress_view, this);
        textView = view.findViewById(R.id.tv_progress_limit_desc);
        progressBar = view.findViewById(R.id.pb_progress_indicator);
    }

    /**
     * Both arguments are in hundredths. For example, max 5000 and progress 1550 give a caption of
     * 15.5 spent and 34.5 remaining, and the bar shows 1550 of 5000.
     */
    public void setProgress(int max,int progress) {

        BigDecimal hundred = new BigDecimal(100);
        BigDecimal cur = new BigDecimal(progress);
        BigDecimal total = new BigDecimal(max);

        float curYuan = cur.divide(hundred).floatValue();
        float totalYuan = total.divide(hundred) .floatValue();

        textView.setText("本月已累计消费"+ curYuan+"元，剩余额度"+(totalYuan-curYuan)+"元");
        // max first, otherwise the progress is clamped to the previous max
        progressBar.setMax(max);
        progressBar.setProgress(progress);

    }
}
