// Stand-in for the Baidu map SDK v2 (com.baidu.mapapi.MKGeneralListener): network and key-check results of
// BMapManager.
package com.baidu.mapapi;

public interface MKGeneralListener {
    void onGetNetworkState(int error);

    void onGetPermissionState(int error);
}
