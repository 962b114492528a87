/* Stand-in for the FaceUnity SDK (com.faceunity.*), which no registry serves: the members FaceUnityProcessor calls. */
package com.faceunity.core.faceunity;

import com.faceunity.core.enumeration.FUAITypeEnum;

import java.util.EnumSet;
import java.util.Set;

/** The tracking controller: loaded models and tracking settings. This stand-in tracks no faces. */
public class FUAIKit {
    private final Set<FUAITypeEnum> loaded = EnumSet.noneOf(FUAITypeEnum.class);
    int algorithmConfig;
    int landmarkQuality;
    int hpOccu;
    boolean detectSmallFace;
    int maxFaces = 1;

    public synchronized boolean isAIProcessorLoaded(FUAITypeEnum type) { return loaded.contains(type); }

    public synchronized void loadAIProcessor(String path, FUAITypeEnum type) { loaded.add(type); }

    synchronized void releaseAllAIProcessor() { loaded.clear(); }

    public void fuSetFaceAlgorithmConfig(int config) { algorithmConfig = config; }

    public void faceProcessorSetFaceLandmarkQuality(int quality) { landmarkQuality = quality; }

    public void fuFaceProcessorSetFaceLandmarkHpOccu(int value) { hpOccu = value; }

    public void fuFaceProcessorSetDetectSmallFace(boolean enable) { detectSmallFace = enable; }

    public void setMaxFaces(int maxFaces) { this.maxFaces = maxFaces; }

    /** Number of faces tracked in the last frame: none here. */
    public int isTracking() { return 0; }

    public float getFaceProcessorGetConfidenceScore(int faceIndex) { return 0f; }
}
