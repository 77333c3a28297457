// Stand-in for the Baidu map SDK v2 (com.baidu.mapapi.map.MapController): centre and zoom level of a MapView.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 19f;

    private final MapView mapView;
    private GeoPoint center = new GeoPoint(0, 0);
    private float zoom = 12f;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void setCenter(GeoPoint center) {
        this.center = center;
        mapView.requestLayout();
        mapView.invalidate();
    }

    public GeoPoint getCenter() {
        return center;
    }

    /** Sets the zoom level, kept within 3..19. */
    public float setZoom(float zoom) {
        this.zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        mapView.requestLayout();
        mapView.invalidate();
        return this.zoom;
    }

    public float getZoom() {
        return zoom;
    }
}
