/*
 * Draws a horizontal row of dots centered in the view, one of them highlighted, and bounces the
 * highlight back and forth. Each constructor sets up the two paints and posts a DotsAnimator on
 * the view's Handler. Every 300 ms the animator moves activeDot by step, reverses at either end
 * and invalidates so onDraw repaints. onMeasure takes the full width it is given and a height of
 * one dot diameter plus vertical padding.
 */
package com.velvovex.nightmode.nightshift.nightscreen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

public class NightShiftmode_ProgressSplash extends View {
    public int            dotsCount       = 5;
    public float          dotRadius;
    public int            dotSpacing      = 4;
    public Handler        handler         = new Handler();
    public int            activeDot       = 0;
    public int            step            = 1;
    public Paint          inactivePaint   = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint          activePaint     = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int            measuredWidth;
    public int            measuredHeight;
    public Runnable       animator        = new DotsAnimator();


    public NightShiftmode_ProgressSplash(Context context) {
        super(context);
        initPaints(context);
    }

    public NightShiftmode_ProgressSplash(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public NightShiftmode_ProgressSplash(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }


    public final void initPaints(Context context) {
        dotRadius = 10;
        activePaint.setStyle(Paint.Style.FILL);
        activePaint.setColor(ContextCompat.getColor(context,R.color.disabled_gray));
        inactivePaint.setStyle(Paint.Style.FILL);
        inactivePaint.setColor(ContextCompat.getColor(context,R.color.white));
        startAnimation();
    }

    public void startAnimation() {
        // With step 1, the first tick moves the highlight from -1 onto dot 0.
        activeDot = -1;
        // Removing first keeps a repeated start from running two tick chains at once.
        handler.removeCallbacks(animator);
        handler.post(animator);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Center x of the first dot is half the width left over after the dots and gaps. For
        // example, width 200, 5 dots of radius 10 and spacing 4 use 100 + 16 = 116, so dX starts
        // at 42.
        float    dX  = (measuredWidth - (dotsCount * dotRadius * 2) - ((dotsCount - 1) * dotSpacing)) / 2;
        float    dY  = measuredHeight / 2;
        for(int i = 0; i < dotsCount; i++){
            canvas.drawCircle(dX, dY, dotRadius, i == activeDot ? activePaint : inactivePaint);
            // Each following center is one diameter plus the spacing further right: 42, 66, 90,
            // 114, 138.
            dX+= (dotRadius * 2) + dotSpacing;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is ignored: the height is one diameter plus top and bottom padding, for
        // example 20 px for radius 10 with no padding.
        measuredHeight = (((int) dotRadius) * 2) + getPaddingBottom() + getPaddingTop();
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the ticks, which would otherwise keep the view and its screen in memory.
        handler.removeCallbacks(animator);
    }

    public void setDotsCount(int dotsCount){
        this.dotsCount = dotsCount;
    }

    public class DotsAnimator implements Runnable{
        @Override
        public void run() {
            activeDot+= step;
            // Reached only when stepping down past dot 0; the highlight turns and lands on dot 1.
            if(activeDot < 0){
                activeDot = 1;
                step = 1;
            }
            else if(activeDot > dotsCount - 1){
                // Past the last dot the highlight steps back to the second-to-last one. With 5
                // dots it runs 3, 4, then 5 becomes 3 with step -1. With a single dot there is no
                // second-to-last, so it stays on 0.
                if(dotsCount - 2 >= 0){
                    activeDot = dotsCount - 2;
                    step = -1;
                }
                else{
                    activeDot = 0;
                    step = 1;
                }
            }
            invalidate();
            // Reposts itself until the view is detached from its window.
            handler.postDelayed(animator, 300);
        }
    }
}
