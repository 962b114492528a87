/*
 * Stand-in for Tencent LiteAVSDK's com.tencent.liteav.device.TXDeviceManager: the camera controls
 * the app calls (see TRTCCloud's stand-in camera).
 */
package com.tencent.liteav.device;

public interface TXDeviceManager {
    /** 0 when the camera switched. */
    int switchCamera(boolean frontCamera);

    /** true when the torch took the state asked for. */
    boolean enableCameraTorch(boolean enable);
}
