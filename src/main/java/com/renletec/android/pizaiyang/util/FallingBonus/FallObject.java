package com.renletec.android.pizaiyang.util.FallingBonus;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.util.Random;

/**
 * One falling image. Speeds are in pixels per 100 ms and sizes in pixels. Each object starts at a
 * random place above the top edge on its first draw, so objects added together come in one after
 * another.
 */
public class FallObject {

    /**
     * Time between two frames of FallingView, in ms.
     */
    static final int FRAME_TIME = 16;

    Builder builder;
    private Random random = new Random();
    private boolean isStarted = false;
    private float presentX;
    private float presentY;
    private float presentSpeed;
    private float presentWind;
    private int objectWidth;
    private int objectHeight;

    FallObject(Builder builder) {
        this.builder = builder;
    }

    /**
     * Draws the object and moves it one frame on. Returns false once it has fallen below the
     * bottom edge.
     */
    boolean draw(Canvas canvas, int parentWidth, int parentHeight) {
        if (!isStarted) {
            start(parentWidth, parentHeight);
        }
        builder.drawable.setBounds((int) presentX, (int) presentY,
                (int) presentX + objectWidth, (int) presentY + objectHeight);
        builder.drawable.draw(canvas);

        presentY += presentSpeed * FRAME_TIME / 100;
        if (builder.isWindChange) {
            // The wind drifts a little every frame, staying within the wind level either way.
            presentWind += (random.nextFloat() - 0.5f) * builder.windLevel / 5;
            presentWind = Math.max(-builder.windLevel, Math.min(builder.windLevel, presentWind));
        }
        presentX += presentWind * FRAME_TIME / 100;
        return presentY <= parentHeight;
    }

    private void start(int parentWidth, int parentHeight) {
        isStarted = true;
        float scale = builder.isSizeRandom ? 0.5f + random.nextFloat() / 2 : 1f;
        objectWidth = (int) (builder.width * scale);
        objectHeight = (int) (builder.height * scale);
        presentSpeed = builder.isSpeedRandom ? builder.speed * (0.5f + random.nextFloat()) : builder.speed;
        presentWind = builder.isWindRandom ? builder.windLevel * (random.nextFloat() * 2 - 1) : builder.windLevel;
        presentX = random.nextInt(Math.max(1, parentWidth - objectWidth));
        presentY = -objectHeight - random.nextInt(Math.max(1, parentHeight));
    }

    public static class Builder {
        private Drawable drawable;
        private int speed = 10;
        private boolean isSpeedRandom = false;
        private int width;
        private int height;
        private boolean isSizeRandom = false;
        private int windLevel = 0;
        private boolean isWindRandom = false;
        private boolean isWindChange = false;

        public Builder(Drawable drawable) {
            this.drawable = drawable;
            this.width = drawable.getIntrinsicWidth();
            this.height = drawable.getIntrinsicHeight();
        }

        public Builder setSpeed(int speed, boolean isRandomSpeed) {
            this.speed = speed;
            this.isSpeedRandom = isRandomSpeed;
            return this;
        }

        public Builder setSize(int width, int height, boolean isRandomSize) {
            this.width = width;
            this.height = height;
            this.isSizeRandom = isRandomSize;
            return this;
        }

        /**
         * level is the sideways speed; a random wind blows either way up to that speed, and a
         * changing wind drifts while the object falls.
         */
        public Builder setWind(int level, boolean isWindRandom, boolean isWindChange) {
            this.windLevel = level;
            this.isWindRandom = isWindRandom;
            this.isWindChange = isWindChange;
            return this;
        }

        public FallObject build() {
            return new FallObject(this);
        }
    }
}
