package com.renletec.android.pizaiyang.util.FallingBonus;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Draws falling objects over its area. Each object falls once; the view redraws every frame until
 * the last one has left the bottom edge.
 */
public class FallingView extends View {

    private List<FallObject> fallObjects = new ArrayList<>();

    public FallingView(Context context) {
        super(context);
    }

    public FallingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds num objects made like fallObject, each with its own start place.
     */
    public void addFallObject(FallObject fallObject, int num) {
        for (int i = 0; i < num; i++) {
            fallObjects.add(new FallObject(fallObject.builder));
        }
        invalidate();
    }

    public void clear() {
        fallObjects.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Iterator<FallObject> iterator = fallObjects.iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().draw(canvas, getWidth(), getHeight())) {
                iterator.remove();
            }
        }
        if (!fallObjects.isEmpty()) {
            postInvalidateDelayed(FallObject.FRAME_TIME);
        }
    }
}
