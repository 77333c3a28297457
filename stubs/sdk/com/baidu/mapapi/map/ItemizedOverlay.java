// Stand-in for the Baidu map SDK v2 (com.baidu.mapapi.map.ItemizedOverlay): a layer of marked points. MapView
// draws the markers and reports taps on a marker to onTap(int), other taps to onTap(GeoPoint, MapView).
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final Drawable defaultMarker;
    private final MapView mapView;
    private final List<Item> items = new ArrayList<>();

    public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
        this.defaultMarker = defaultMarker;
        this.mapView = mapView;
    }

    public void addItem(Item item) {
        items.add(item);
        if (mapView != null) {
            mapView.invalidate();
        }
    }

    Item getItem(int index) {
        return items.get(index);
    }

    int size() {
        return items.size();
    }

    /** The marker drawn for the item at index. */
    Drawable getMarker(int index) {
        Drawable marker = items.get(index).getMarker();
        return marker != null ? marker : defaultMarker;
    }

    /** A tap on the marker of the item at index; true when handled. */
    protected boolean onTap(int index) {
        return false;
    }

    /** A tap on the map outside the markers; true when handled. */
    public boolean onTap(GeoPoint point, MapView mapView) {
        return false;
    }
}
