/* Stand-in for the FaceUnity SDK (com.faceunity.*), which no registry serves: the members FaceUnityProcessor calls. */
package com.faceunity.core.utils;

public class FULogger {
    public enum LogLevel { OFF, ERROR }
}
