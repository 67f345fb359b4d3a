/*
 * Each URL is read from PeldaDexSDK when the dialog or page is opened, so a changed setting takes
 * effect on the next call. Every page goes through openPage, which starts CommonWebActivity on top
 * of the calling Activity.
 */
package com.peldadex.sdk.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.activity.CommonWebActivity;

/**
 * The privacy, FAQ, feedback and contact pages, opened in CommonWebActivity from the URLs of the
 * settings. showPrivacy asks the player to agree: 1 agreed, 2 refused, handed on with the type.
 */
public class PeldaDexPrivacy {

    private static PeldaDexPrivacy instance;

    public static PeldaDexPrivacy getInstance() {
        if (instance == null) {
            instance = new PeldaDexPrivacy();
        }
        return instance;
    }

    public void showPrivacy(final Activity context, final int privacyType, boolean cancelable) {
        // The dialog shows the privacy URL itself as its message text. When cancelable, backing
        // out closes it with no result reported.
        new AlertDialog.Builder(context)
                .setMessage(PeldaDexSDK.getInstance().getPrivacyURL())
                .setCancelable(cancelable)
                .setNeutralButton("查看", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each button closes the dialog, so pressing 查看 ends it with neither 1 nor
                        // 2 reported.
                        openPage(context, PeldaDexSDK.getInstance().getPrivacyURL());
                    }
                })
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The type goes back as text; for example, type 3 gives onPrivacyResult(1,
                        // "3").
                        PeldaDexSDK.getInstance().onPrivacyResult(1, String.valueOf(privacyType));
                    }
                })
                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PeldaDexSDK.getInstance().onPrivacyResult(2, String.valueOf(privacyType));
                    }
                })
                .show();
    }

    public void openFAQ(Activity context) {
        openPage(context, PeldaDexSDK.getInstance().getFAQURL());
    }

    public void openFeedback(Activity context) {
        openPage(context, PeldaDexSDK.getInstance().getFeedbackURL());
    }

    public void openContactUs(Activity context) {
        openPage(context, PeldaDexSDK.getInstance().getContactUsURL());
    }

    public void openPrivacyDetails(Activity context) {
        openPage(context, PeldaDexSDK.getInstance().getPrivacyDetailsURL());
    }

    /**
     * Takes an Activity, so startActivity needs no new-task flag.
     */
    private void openPage(Activity context, String url) {
        Intent intent = new Intent(context, CommonWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("toolbar", true);
        context.startActivity(intent);
    }
}
