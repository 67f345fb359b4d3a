package com.xiaomi.mgp.sdk.utils;

/**
 * Which view a screen activity hosts: the intent carries one of these keys under CLASS_KEY.
 */
public class ViewsClassKey {

    public static final String CLASS_KEY = "views_class_key";

    public static final String KEY_USER_LOGIN_VIEW = "key_user_login_view";
    public static final String KEY_USER_ACQUIRE_VIEW = "key_user_acquire_view";
    public static final String KEY_USER_VISITOR_VIEW = "key_user_visitor_view";
    public static final String KEY_PURCHASE_PAY_VIEW = "key_purchase_pay_view";
    public static final String KEY_PTOTECTION_COMMON = "key_protection_common";
    public static final String KEY_PROTECTION_REGISTER = "key_protection_register";
    public static final String KEY_PROTECTION_VISITOR = "key_protection_visitor";
}
