/*
 * Gives the current time in milliseconds as text, and nonces as 32-character lowercase MD5 hex of
 * the seed, nanoTime and a random long.
 */
package com.xiaomi.mgp.sdk.utils;

import java.util.Random;

public class StampUtils {

    private static final Random random = new Random();

    /**
     * 当前毫秒时间戳
     */
    public static String timestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * 由种子、时间与随机数生成的一次性随机串（nonce）
     */
    public static String randstamp(String seed) {
        return EncryptUtils.md5(seed + System.nanoTime() + random.nextLong());
    }
}
