/*
 * Draws a progress ring: a light grey full circle as the track, with an accent-coloured arc on
 * top. Each setter stores its value and invalidates the view, and onDraw recomputes the sweep
 * every time it runs.
 */
package com.ixnonor.crafts.exercise_activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import bead.apps.beading.patterns.R;

/** A ring around the exercise time; its arc, clockwise from the top, shows progress of max. */
public class CircularSeekBar extends View {
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int max = 100;
    private long progress = 0;

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        track.setStyle(Paint.Style.STROKE);
        // This is 8dp in pixels; the arc copies this paint next, so both rings share the same
        // stroke width and style.
        track.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
        track.setColor(Color.LTGRAY);
        arc.set(track);
        arc.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(long progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = track.getStrokeWidth() / 2;
        // The oval is inset by half the stroke, because a stroke straddles the oval's edge and
        // would otherwise be clipped by the view bounds.
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(bounds, track);
        // With max 0 or below, no arc is drawn. Example: progress 25 of max 100 sweeps 90 degrees,
        // from the top to three o'clock.
        if (max > 0)
            canvas.drawArc(bounds, -90, 360f * progress / max, false, arc);
    }
}
