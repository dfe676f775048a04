/*
 * Turns a pixel value into map zoom levels using log base 2 of that value.
 * getCameraChangedZoomLevel adds log2(pixel) to the current level, so a pixel value of 4 adds 2;
 * getKiloMarkerZoomLevel returns 14 minus log2(pixel), so a pixel value of 8 gives 11.
 */
package com.fenvavo.run.utils;

import io.chgocn.plug.util.Logger;

/**
 * 地图缩放级别对应像素、地图级别计算
 */
public class ZoomLevelUtils
{
    public static float getCameraChangedZoomLevel(float curZoomLevel, int pixel)
    {
        return (float) (curZoomLevel + ((Math.log(pixel) / Math.log(2))));
    }

    /**
     * 计算地图上公里标
     *
     * @param pixel
     * @return
     */
    public static float getKiloMarkerZoomLevel(int pixel)
    {
        float out = (float) (14 - ((Math.log(pixel) / Math.log(2))));
        Logger.e("ZoomLevelUtil", "getZoomLevel : " + out);
        return out;
    }

    public static void main(String[] args)
    {
        double naturalLogarithm = Math.log(2);
        double x = Math.exp(Math.log(2));
        System.out.printf("result: " + naturalLogarithm);
        System.out.printf("x: " + x);
    }
}
