package com.peldadex.demo.wxapi;

/**
 * 微信支付回调页：微信带着支付结果启动它，处理同登录、分享的回调页
 */
public class WXPayEntryActivity extends WXEntryActivity {
}
