package com.peldadex.sdk;

/**
 * 用户扩展数据: what the game hands to signInUser and submitExtraData.
 */
public class UserExtraData {
}
