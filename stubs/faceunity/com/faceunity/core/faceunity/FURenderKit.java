/* Stand-in for the FaceUnity SDK (com.faceunity.*), which no registry serves: the members FaceUnityProcessor calls. */
package com.faceunity.core.faceunity;

import com.faceunity.core.entity.FURenderInputData;
import com.faceunity.core.entity.FURenderOutputData;
import com.faceunity.core.model.facebeauty.FaceBeauty;

/** The process-wide renderer. This stand-in applies no effect: frames come back unchanged. */
public class FURenderKit {
    private static FURenderKit instance;
    private final FUAIKit ai = new FUAIKit();
    private FaceBeauty faceBeauty;
    boolean dynamicQualityControl;
    boolean warpAntiAlias;

    public static synchronized FURenderKit getInstance() {
        if (instance == null) instance = new FURenderKit();
        return instance;
    }

    public FUAIKit getFUAIController() { return ai; }

    public void setFaceBeauty(FaceBeauty faceBeauty) { this.faceBeauty = faceBeauty; }

    public void setDynamicQualityControl(boolean enable) { dynamicQualityControl = enable; }

    public void enableWarpAntiAlias(String bundlePath, boolean enable) { warpAntiAlias = enable; }

    public FURenderOutputData renderWithInput(FURenderInputData input) {
        FURenderInputData.FUTexture texture = input.getTexture();
        if (texture == null) return null;
        return new FURenderOutputData(new FURenderOutputData.FUTexture(texture.texId));
    }

    public void release() {
        faceBeauty = null;
        ai.releaseAllAIProcessor();
    }
}
