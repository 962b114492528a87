/* Stand-in for the FaceUnity SDK (com.faceunity.*), which no registry serves: the members FaceUnityProcessor calls. */
package com.faceunity.core.entity;

/** The rendered frame: its output texture. */
public class FURenderOutputData {
    private final FUTexture texture;

    public FURenderOutputData(FUTexture texture) {
        this.texture = texture;
    }

    public FUTexture getTexture() { return texture; }

    public static class FUTexture {
        private final int texId;

        public FUTexture(int texId) {
            this.texId = texId;
        }

        public int getTexId() { return texId; }
    }
}
