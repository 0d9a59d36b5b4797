/*
 * Stand-in for the Baidu Map Android SDK (com.baidu.mapapi.map.MarkerOptions), which is not served
 * by any registry this build can reach. Only the members the app calls.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

/**
 * A marker: an image (or a series of images played one after another) standing with its bottom
 * centre on a point, and an optional title drawn under it.
 */
public final class MarkerOptions extends OverlayOptions {
    /**
     * One animation step, in ms, per unit of period (about one screen frame).
     */
    private static final long FRAME_MS = 16;

    private LatLng position;
    private BitmapDescriptor icon;
    private ArrayList<BitmapDescriptor> icons;
    private int period = 20;
    private String title;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions icons(ArrayList<BitmapDescriptor> icons) {
        this.icons = icons;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    /**
     * How many frames each image of icons stays (at least 1).
     */
    public MarkerOptions period(int period) {
        this.period = Math.max(1, period);
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    @Override
    long draw(Canvas canvas, MapView.Projection projection, long now) {
        if (position == null) {
            return -1;
        }
        PointF p = projection.toScreen(position);
        long again = -1;
        BitmapDescriptor current = icon;
        if (icons != null && !icons.isEmpty()) {
            long step = period * FRAME_MS;
            int frame = (int) ((now / step) % icons.size());
            current = icons.get(frame);
            again = step - (now % step);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float bottom = p.y;
        if (current != null && current.bitmap != null) {
            Bitmap bitmap = current.bitmap;
            canvas.drawBitmap(bitmap, p.x - bitmap.getWidth() / 2f, p.y - bitmap.getHeight(), paint);
        } else {
            paint.setColor(Color.RED);
            canvas.drawCircle(p.x, p.y, 8, paint);
            bottom = p.y + 8;
        }
        if (title != null && title.length() > 0) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(24);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(title, p.x, bottom + 26, paint);
        }
        return again;
    }
}
