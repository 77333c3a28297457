// Stand-in for the Baidu map SDK v2 (com.baidu.mapapi.map.PopupClickListener): a click on a PopupOverlay bubble.
package com.baidu.mapapi.map;

public interface PopupClickListener {
    void onClickedPopup(int index);
}
