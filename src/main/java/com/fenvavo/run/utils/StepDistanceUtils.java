/*
 * Estimates the distance covered from a step count and a stride length, in the stride length's
 * unit. Counts from one to seven each use their own divisor, counts from 8 to 14 use the full
 * stride, and larger counts use two thirds of it.
 */
package com.fenvavo.run.utils;

/**
 * 步数计算里程数
 */
public class StepDistanceUtils
{
    public static double stepToDist(int totalStepCount, double strideLength)
    {

        double dist = 0;

        // With stride 0.6: 1 step gives 0.15, 5 steps give about 1.667, 10 steps give 6.0 and 20
        // steps give 8.0; zero or negative counts give 0.
        if (totalStepCount < 1)
        {
            dist = 0;
        }
        else if (totalStepCount == 1)
        {
            dist += strideLength / 4;
        }
        else if (totalStepCount == 2)
        {
            dist += strideLength / 2.8 * 2;
        }
        else if (totalStepCount == 3)
        {
            dist += strideLength / 2.6 * 3;
        }
        else if (totalStepCount == 4)
        {
            dist += strideLength / 2.2 * 4;
        }
        else if (totalStepCount == 5)
        {
            dist += strideLength / 1.8 * 5;
        }
        else if (totalStepCount == 6)
        {
            dist += strideLength / 1.7 * 6;
        }
        else if (totalStepCount == 7)
        {
            dist += strideLength / 1.4 * 7;
        }
        else if (totalStepCount >= 8 && totalStepCount <= 14)
        {
            dist += totalStepCount * strideLength;
        }
        else
        {
            dist += totalStepCount * (strideLength / 1.5);
        }


        return dist;
    }

}
