/* Stand-in for the FaceUnity SDK (com.faceunity.*), which no registry serves: the members FaceUnityProcessor calls. */
package com.faceunity.wrapper;

/** The licence key. This build has none, so registration is refused. */
public class authpack {
    public static byte[] A() {
        return new byte[0];
    }
}
