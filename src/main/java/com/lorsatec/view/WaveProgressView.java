package com.lorsatec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round level gauge: over its background, water rises from the bottom to the current percent
 * with a wave on its surface, and a text sits in the middle. A wave with height keeps moving.
 */
public class WaveProgressView extends View {
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private final Path clipPath = new Path();
    private Drawable waveBackground;
    private int current;
    private String text = "";
    private float waveHeight;
    private float waveWidth = 30f;
    private float phase;

    public WaveProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setColor(0xFFFFDF3F);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * percent is the water level (0 to 100), text the label in the middle.
     */
    public void setCurrent(int percent, String text) {
        this.current = Math.max(0, Math.min(100, percent));
        this.text = text;
        invalidate();
    }

    /**
     * The label's colour ("#AARRGGBB") and size in sp.
     */
    public void setText(String color, int size) {
        textPaint.setColor(Color.parseColor(color));
        textPaint.setTextSize(size * getResources().getDisplayMetrics().scaledDensity);
        invalidate();
    }

    /**
     * The wave's height and length in dp; a height of 0 gives a still, flat surface.
     */
    public void setWave(float height, float width) {
        float density = getResources().getDisplayMetrics().density;
        this.waveHeight = height * density;
        this.waveWidth = Math.max(1f, width * density);
        invalidate();
    }

    public void setWaveBackground(Drawable background) {
        this.waveBackground = background;
        invalidate();
    }

    public void setWaveColor(String color) {
        wavePaint.setColor(Color.parseColor(color));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (waveBackground != null) {
            waveBackground.setBounds(0, 0, w, h);
            waveBackground.draw(canvas);
        }
        canvas.save();
        clipPath.reset();
        clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        canvas.clipPath(clipPath);
        float level = h * (100 - current) / 100f;
        wavePath.reset();
        wavePath.moveTo(0, h);
        for (int x = 0; x <= w; x += 2) {
            double angle = 2 * Math.PI * x / waveWidth + phase;
            wavePath.lineTo(x, level + (float) (waveHeight * Math.sin(angle)));
        }
        wavePath.lineTo(w, h);
        wavePath.close();
        if (current > 0) {
            canvas.drawPath(wavePath, wavePaint);
        }
        canvas.restore();
        float baseline = h / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, w / 2f, baseline, textPaint);
        if (waveHeight > 0 && current > 0 && current < 100) {
            phase += 0.2f;
            postInvalidateOnAnimation();
        }
    }
}
