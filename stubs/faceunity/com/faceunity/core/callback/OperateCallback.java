/* Stand-in for the FaceUnity SDK (com.faceunity.*), which no registry serves: the members FaceUnityProcessor calls. */
package com.faceunity.core.callback;

public interface OperateCallback {
    void onSuccess(int code, String msg);

    void onFail(int code, String msg);
}
