/* Stand-in for the FaceUnity SDK (com.faceunity.*), which no registry serves: the members FaceUnityProcessor calls. */
package com.faceunity.core.entity;

/** A bundle named by its asset path. */
public class FUBundleData {
    public final String path;

    public FUBundleData(String path) {
        this.path = path;
    }
}
