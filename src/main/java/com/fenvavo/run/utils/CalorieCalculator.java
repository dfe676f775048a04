/*
 * Converts a weight string and a distance into kilocalories; for example, 60 and 5 give 310.8.
 */
package com.fenvavo.run.utils;

/**
 * 跑步消耗的能量：体重（公斤）× 距离（公里）× 1.036，单位千卡。
 */
public class CalorieCalculator {

    public static float calculateCalories(String weightKg, float km) {
        return (float) (Double.parseDouble(weightKg) * km * 1.036);
    }
}
