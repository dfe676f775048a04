/*
 * Holds one rain streak's position, length and speed. initRandom picks them within the size given
 * at construction, rain moves the streak one frame, and the getters give the line's two ends.
 */
package com.fenvavo.run.view.rain;

import java.util.Random;

/**
 * 一条斜落的雨线：在视图范围内随机出现，每帧按自己的速度下落。
 */
public class Raindrop {
    private static final Random random = new Random();
    private final int width;
    private final int height;
    private float startX, startY, length, speed;

    public Raindrop(int width, int height) {
        // Clamped to at least 1 because Random.nextInt throws for a bound of zero or less.
        this.width = Math.max(width, 1);
        this.height = Math.max(height, 1);
        initRandom();
    }

    /**
     * 重新随机位置、长度和速度
     */
    public void initRandom() {
        startX = random.nextInt(width);
        startY = -random.nextInt(height);
        length = 20 + random.nextInt(40);
        speed = 10 + random.nextInt(20);
    }

    public void rain() {
        startY += speed;
        startX += speed / 4;
    }

    public float getStartX() {
        return startX;
    }

    public float getStartY() {
        return startY;
    }

    public float getStopX() {
        return startX + length / 4;
    }

    public float getStopY() {
        return startY + length;
    }
}
