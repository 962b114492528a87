/* Stand-in for the FaceUnity SDK (com.faceunity.*), which no registry serves: the members FaceUnityProcessor calls. */
package com.faceunity.core.enumeration;

public enum FUTransformMatrixEnum { CCROT0, CCROT0_FLIPVERTICAL, CCROT90_FLIPHORIZONTAL, CCROT270 }
