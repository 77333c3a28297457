// Stand-in for the Baidu map SDK v2 (com.baidu.mapapi.map.PopupOverlay): an info bubble shown above a point of a
// MapView; clicking it calls the PopupClickListener.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay extends Overlay {
    private final MapView mapView;
    private final PopupClickListener listener;
    private View popup;

    public PopupOverlay(MapView mapView, PopupClickListener listener) {
        this.mapView = mapView;
        this.listener = listener;
    }

    /** Shows view with its bottom yOffset pixels above point, replacing a bubble shown before. */
    public void showPopup(View view, GeoPoint point, int yOffset) {
        hidePop();
        popup = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickedPopup(0);
                }
            }
        });
        mapView.showPopup(view, point, yOffset);
    }

    public void hidePop() {
        if (popup != null) {
            mapView.removeView(popup);
            popup = null;
        }
    }
}
