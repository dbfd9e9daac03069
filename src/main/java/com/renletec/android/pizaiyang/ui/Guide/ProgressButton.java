package com.renletec.android.pizaiyang.ui.Guide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button that fills from the left in proportion to its progress, drawn under the text. For
 * example, with min 0 and max 100, progress 50 fills half the width.
 */
@SuppressLint("AppCompatCustomView")
public class ProgressButton extends Button {

    private int maxProgress = 100;
    private int minProgress = 0;
    private int progress = 0;
    private Paint progressPaint = new Paint();

    public ProgressButton(Context context) {
        super(context);
        init();
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // A translucent dark fill, so the text stays readable on top of it.
        progressPaint.setColor(0x44000000);
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setMinProgress(int minProgress) {
        this.minProgress = minProgress;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (maxProgress > minProgress && progress > minProgress) {
            float right = getWidth() * (float) (progress - minProgress) / (maxProgress - minProgress);
            canvas.drawRect(0, 0, right, getHeight(), progressPaint);
        }
        super.onDraw(canvas);
    }
}
