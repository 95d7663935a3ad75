/*
 * Limits inputNumber to the range [base, wrapAroundTo]: clamp(12, 10, 0) gives 10 and clamp(-3,
 * 10, 0) gives 0, and if base exceeds wrapAroundTo the result is base.
 */
package com.daltara.app.utils;

public class NumberUtils {
    public static int clamp(int inputNumber, int wrapAroundTo, int base) {
        return Math.max(Math.min(inputNumber, wrapAroundTo), base);
    }
}
