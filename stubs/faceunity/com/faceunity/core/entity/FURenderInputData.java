/* Stand-in for the FaceUnity SDK (com.faceunity.*), which no registry serves: the members FaceUnityProcessor calls. */
package com.faceunity.core.entity;

import com.faceunity.core.enumeration.CameraFacingEnum;
import com.faceunity.core.enumeration.FUExternalInputEnum;
import com.faceunity.core.enumeration.FUInputTextureEnum;
import com.faceunity.core.enumeration.FUTransformMatrixEnum;

/** One frame handed to the renderer: its size, texture and render config. */
public class FURenderInputData {
    public final int width;
    public final int height;
    private FUTexture texture;
    private final FURenderConfig renderConfig = new FURenderConfig();

    public FURenderInputData(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setTexture(FUTexture texture) { this.texture = texture; }
    public FUTexture getTexture() { return texture; }
    public FURenderConfig getRenderConfig() { return renderConfig; }

    public static class FUTexture {
        public final FUInputTextureEnum inputTextureType;
        public final int texId;

        public FUTexture(FUInputTextureEnum inputTextureType, int texId) {
            this.inputTextureType = inputTextureType;
            this.texId = texId;
        }
    }

    public static class FURenderConfig {
        public FUExternalInputEnum externalInputType;
        public CameraFacingEnum cameraFacing;
        public int deviceOrientation;
        public int inputOrientation;
        public FUTransformMatrixEnum inputTextureMatrix;
        public FUTransformMatrixEnum inputBufferMatrix;
        public FUTransformMatrixEnum outputMatrix;

        public void setExternalInputType(FUExternalInputEnum value) { externalInputType = value; }
        public void setCameraFacing(CameraFacingEnum value) { cameraFacing = value; }
        public void setDeviceOrientation(int value) { deviceOrientation = value; }
        public void setInputOrientation(int value) { inputOrientation = value; }
        public void setInputTextureMatrix(FUTransformMatrixEnum value) { inputTextureMatrix = value; }
        public void setInputBufferMatrix(FUTransformMatrixEnum value) { inputBufferMatrix = value; }
        public void setOutputMatrix(FUTransformMatrixEnum value) { outputMatrix = value; }
    }
}
