// Stand-in for the Baidu map SDK v2 (com.baidu.mapapi.map.MapView): a view without map tiles. It keeps the centre
// and zoom (MapController) and a list of overlays, draws the markers of its ItemizedOverlays around the centre,
// reports taps to them, shows PopupOverlay bubbles and optional zoom buttons.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the map view with a flat projection: toX and toY place a micro-degree point
 * relative to the controller's centre at 256·2^zoom pixels per 360 degrees, and toGeoPoint inverts
 * that. onDraw draws the non-null markers of each ItemizedOverlay with their bottom centre on the
 * point. On a touch-up, onTouchEvent offers the tap to the markers, topmost overlay and last item
 * first, then to each ItemizedOverlay as a map point, and otherwise performs a click. onLayout
 * places a popup from showPopup centred above its point, and the view forgets the popup once it is
 * removed.
 */
public class MapView extends FrameLayout {
    private final MapController controller = new MapController(this);
    private final List<Overlay> overlays = new ArrayList<>();
    private ZoomControls zoomControls;
    private View popup;
    private GeoPoint popupPoint;
    private int popupOffset;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    public MapController getController() {
        return controller;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public void setBuiltInZoomControls(boolean on) {
        if (on && zoomControls == null) {
            zoomControls = new ZoomControls(getContext());
            zoomControls.setOnZoomInClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    controller.setZoom(controller.getZoom() + 1);
                }
            });
            zoomControls.setOnZoomOutClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    controller.setZoom(controller.getZoom() - 1);
                }
            });
            addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.RIGHT));
        } else if (!on && zoomControls != null) {
            removeView(zoomControls);
            zoomControls = null;
        }
    }

    /** Redraws the overlays after they changed. */
    public void refresh() {
        invalidate();
    }

    /** The map has no rendering engine to pause. */
    public void onPause() {
    }

    /** The map has no rendering engine to resume. */
    public void onResume() {
    }

    public void destroy() {
        overlays.clear();
        removeAllViews();
        zoomControls = null;
        popup = null;
    }

    void showPopup(View view, GeoPoint point, int yOffset) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        popup = view;
        popupPoint = point;
        popupOffset = yOffset;
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (child == popup) {
            popup = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (popup != null) {
            int x = toX(popupPoint) - popup.getMeasuredWidth() / 2;
            int y = toY(popupPoint) - popupOffset - popup.getMeasuredHeight();
            popup.layout(x, y, x + popup.getMeasuredWidth(), y + popup.getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Overlay overlay : new ArrayList<>(overlays)) {
            if (overlay instanceof ItemizedOverlay) {
                ItemizedOverlay<?> items = (ItemizedOverlay<?>) overlay;
                for (int i = 0; i < items.size(); i++) {
                    Drawable marker = items.getMarker(i);
                    if (marker != null) {
                        marker.setBounds(markerBounds(marker, items.getItem(i).getPoint()));
                        marker.draw(canvas);
                    }
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        List<Overlay> current = new ArrayList<>(overlays);
        for (int o = current.size() - 1; o >= 0; o--) {
            if (current.get(o) instanceof ItemizedOverlay) {
                ItemizedOverlay<?> items = (ItemizedOverlay<?>) current.get(o);
                for (int i = items.size() - 1; i >= 0; i--) {
                    Drawable marker = items.getMarker(i);
                    if (marker != null && markerBounds(marker, items.getItem(i).getPoint()).contains(x, y)
                            && items.onTap(i)) {
                        return true;
                    }
                }
            }
        }
        GeoPoint point = toGeoPoint(x, y);
        for (int o = current.size() - 1; o >= 0; o--) {
            if (current.get(o) instanceof ItemizedOverlay && ((ItemizedOverlay<?>) current.get(o)).onTap(point, this)) {
                return true;
            }
        }
        performClick();
        return true;
    }

    /** A marker stands with its bottom centre on its point. */
    private Rect markerBounds(Drawable marker, GeoPoint point) {
        int x = toX(point);
        int y = toY(point);
        int w = marker.getIntrinsicWidth();
        int h = marker.getIntrinsicHeight();
        return new Rect(x - w / 2, y - h, x + w - w / 2, y);
    }

    /** Pixels per micro-degree: a 256-pixel world at zoom 0, doubling with each zoom level. */
    private double scale() {
        return 256 * Math.pow(2, controller.getZoom()) / 360e6;
    }

    private int toX(GeoPoint point) {
        return (int) Math.round(getWidth() / 2.0
                + (point.getLongitudeE6() - controller.getCenter().getLongitudeE6()) * scale());
    }

    private int toY(GeoPoint point) {
        return (int) Math.round(getHeight() / 2.0
                - (point.getLatitudeE6() - controller.getCenter().getLatitudeE6()) * scale());
    }

    private GeoPoint toGeoPoint(int x, int y) {
        return new GeoPoint(
                (int) Math.round(controller.getCenter().getLatitudeE6() - (y - getHeight() / 2.0) / scale()),
                (int) Math.round(controller.getCenter().getLongitudeE6() + (x - getWidth() / 2.0) / scale()));
    }
}
