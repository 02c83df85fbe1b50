/*
 * Checks an 18-character ID number. After trimming and upper-casing, it requires 17 digits
 * followed by a digit or X. The last character must also equal the entry of ID_CARD_CHECK_CODES
 * picked by the weighted sum of the first 17 digits modulo 11.
 */
package com.lormevio.utils;

/**
 * 用户资料校验。
 */
public class UserUtil {

    /** 18位身份证前17位的加权因子 */
    private static final int[] ID_CARD_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    /** 加权和模11后对应的校验码 */
    private static final char[] ID_CARD_CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * 校验18位居民身份证号：前17位数字，末位校验码（数字或X，不区分大小写）须与加权和相符
     */
    public static boolean verifyIDCard(String idCard) {
        if (idCard == null) {
            return false;
        }
        String id = idCard.trim().toUpperCase();
        if (!id.matches("^\\d{17}[\\dX]$")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_CARD_WEIGHTS[i];
        }
        return ID_CARD_CHECK_CODES[sum % 11] == id.charAt(17);
    }
}
