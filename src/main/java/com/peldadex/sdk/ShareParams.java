package com.peldadex.sdk;

/**
 * 分享参数: what the game hands to share, shareLink and sharePhoto.
 */
public class ShareParams {
}
