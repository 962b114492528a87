/* Stand-in for the FaceUnity SDK (com.faceunity.*), which no registry serves: the members FaceUnityProcessor calls. */
package com.faceunity.core.faceunity;

import android.content.Context;

import com.faceunity.core.callback.OperateCallback;
import com.faceunity.core.utils.FULogger;

/** Licence registration and log levels. */
public class FURenderManager {
    public static final int AUTH_FAILED = 10000;
    static FULogger.LogLevel kitLevel = FULogger.LogLevel.OFF;
    static FULogger.LogLevel coreLevel = FULogger.LogLevel.ERROR;

    public static void setKitDebug(FULogger.LogLevel level) { kitLevel = level; }

    public static void setCoreDebug(FULogger.LogLevel level) { coreLevel = level; }

    /** The licence check. No key can be verified by this stand-in, so it always refuses. */
    public static void registerFURender(Context context, byte[] auth, OperateCallback callback) {
        callback.onFail(AUTH_FAILED, "authentication failed: no valid licence");
    }
}
