// Stand-in for the Baidu map SDK v2 (com.baidu.mapapi.map.Overlay): a layer drawn over a MapView.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
