/*
 * Stand-in for the Baidu Map Android SDK (com.baidu.mapapi.map.MapView), which is not served by
 * any registry this build can reach. Only the members the app calls. It draws no map tiles (those
 * come from Baidu's servers, which the stand-in never contacts): a plain background, the overlays
 * at their places in Web-Mercator projection around the map's centre, a logo text and a scale bar.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

/**
 * A view showing a BaiduMap.
 */
public class MapView extends View {
    private static final int BACKGROUND = 0xFFF2EFE9;
    private static final String LOGO_TEXT = "Baidu Map (stand-in)";

    private final BaiduMap map;
    private LogoPosition logoPosition = LogoPosition.logoPostionRightTop;
    private boolean showScaleControl = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean paused;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        map = new BaiduMap(this);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void setLogoPosition(LogoPosition position) {
        logoPosition = position;
        invalidate();
    }

    public void showScaleControl(boolean show) {
        showScaleControl = show;
        invalidate();
    }

    /** Lets the overlays' animations redraw the view again. */
    public void onResume() {
        paused = false;
        invalidate();
    }

    /** Stops the overlays' animations from redrawing the view until onResume. */
    public void onPause() {
        paused = true;
    }

    /** The view draws no more animation frames. */
    public void onDestroy() {
        paused = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(BACKGROUND);
        Projection projection = new Projection(map.getCenter(), map.getZoom(), getWidth(), getHeight(),
                getResources().getDisplayMetrics().density);
        long now = android.os.SystemClock.uptimeMillis();
        long again = -1;
        for (Overlay overlay : map.overlaysInDrawingOrder()) {
            long wanted = overlay.options.draw(canvas, projection, now);
            if (wanted >= 0 && (again < 0 || wanted < again)) {
                again = wanted;
            }
        }
        drawLogo(canvas);
        if (showScaleControl) {
            drawScale(canvas, projection);
        }
        if (again >= 0 && !paused) {
            postInvalidateDelayed(Math.max(1, again));
        }
    }

    private void drawLogo(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(22);
        paint.setTextAlign(Paint.Align.RIGHT);
        if (logoPosition == LogoPosition.logoPostionRightTop) {
            canvas.drawText(LOGO_TEXT, getWidth() - 10, 30, paint);
        }
    }

    /**
     * A bar of a round number of metres, about a fifth of the view wide, at the bottom left.
     */
    private void drawScale(Canvas canvas, Projection projection) {
        double metresPerPixel = projection.metresPerPixel(map.getCenter().latitude);
        double wanted = metresPerPixel * getWidth() / 5;
        double metres = Math.pow(10, Math.floor(Math.log10(Math.max(1, wanted))));
        if (metres * 5 <= wanted) {
            metres *= 5;
        } else if (metres * 2 <= wanted) {
            metres *= 2;
        }
        float length = (float) (metres / metresPerPixel);
        float y = getHeight() - 20;
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(3);
        canvas.drawLine(10, y, 10 + length, y, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(20);
        String label = metres >= 1000 ? ((int) (metres / 1000)) + "km" : ((int) metres) + "m";
        canvas.drawText(label, 10, y - 8, paint);
    }

    /**
     * Web-Mercator projection of the map around its centre: a world 256 * 2^zoom density-pixels
     * wide.
     */
    static final class Projection {
        private static final double EARTH_CIRCUMFERENCE = 40075016.686;
        private final double worldSize;
        private final double centerX;
        private final double centerY;
        private final int width;
        private final int height;

        Projection(LatLng center, float zoom, int width, int height, float density) {
            this.worldSize = 256 * Math.pow(2, zoom) * density;
            this.centerX = worldX(center.longitude);
            this.centerY = worldY(center.latitude);
            this.width = width;
            this.height = height;
        }

        private double worldX(double longitude) {
            return (longitude + 180) / 360 * worldSize;
        }

        private double worldY(double latitude) {
            double lat = Math.max(-85.05112878, Math.min(85.05112878, latitude));
            double sin = Math.sin(Math.toRadians(lat));
            return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
        }

        PointF toScreen(LatLng point) {
            return new PointF((float) (worldX(point.longitude) - centerX + width / 2.0),
                    (float) (worldY(point.latitude) - centerY + height / 2.0));
        }

        double metresPerPixel(double latitude) {
            return EARTH_CIRCUMFERENCE * Math.cos(Math.toRadians(latitude)) / worldSize;
        }
    }
}
