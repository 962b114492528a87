/* Stand-in for the FaceUnity SDK (com.faceunity.*), which no registry serves: the members FaceUnityProcessor calls. */
package com.faceunity.core.model.facebeauty;

import com.faceunity.core.entity.FUBundleData;

import java.util.HashMap;
import java.util.Map;

/** The beauty bundle's settings, kept by name for the renderer. */
public class FaceBeauty {
    public final FUBundleData bundle;
    private final Map<String, Object> params = new HashMap<>();
    private int blurType;

    public FaceBeauty(FUBundleData bundle) {
        this.bundle = bundle;
    }

    private void put(String name, Object value) { params.put(name, value); }

    public int getBlurType() { return blurType; }
    public void setBlurType(int type) { blurType = type; put("blur_type", type); }
    public void setEnableBlurUseMask(boolean enable) { put("blur_use_mask", enable); }
    public void setEnableSkinSeg(boolean enable) { put("enable_skinseg", enable); }
    public void setFaceShape(int shape) { put("face_shape", shape); }
    public void setFaceShapeIntensity(double value) { put("face_shape_level", value); }
    public void setFilterName(String name) { put("filter_name", name); }
    public void setFilterIntensity(double value) { put("filter_level", value); }
    public void setBlurIntensity(double value) { put("Blur", value); }
    public void setBodyBlurIntensity(double value) { put("BodyBlur", value); }
    public void setBrowHeightIntensity(double value) { put("BrowHeight", value); }
    public void setBrowSpaceIntensity(double value) { put("BrowSpace", value); }
    public void setBrowThickIntensity(double value) { put("BrowThick", value); }
    public void setCanthusIntensity(double value) { put("Canthus", value); }
    public void setCheekBonesIntensity(double value) { put("CheekBones", value); }
    public void setCheekNarrowIntensity(double value) { put("CheekNarrow", value); }
    public void setCheekShortIntensity(double value) { put("CheekShort", value); }
    public void setCheekSmallIntensity(double value) { put("CheekSmall", value); }
    public void setCheekThinningIntensity(double value) { put("CheekThinning", value); }
    public void setCheekVIntensity(double value) { put("CheekV", value); }
    public void setChinIntensity(double value) { put("Chin", value); }
    public void setClarityIntensity(double value) { put("Clarity", value); }
    public void setColorIntensity(double value) { put("Color", value); }
    public void setDelspotIntensity(double value) { put("Delspot", value); }
    public void setEyeBrightIntensity(double value) { put("EyeBright", value); }
    public void setEyeCircleIntensity(double value) { put("EyeCircle", value); }
    public void setEyeEnlargingIntensity(double value) { put("EyeEnlarging", value); }
    public void setEyeHeightIntensity(double value) { put("EyeHeight", value); }
    public void setEyeLidIntensity(double value) { put("EyeLid", value); }
    public void setEyeOutterIntensity(double value) { put("EyeOutter", value); }
    public void setEyePupilIntensity(double value) { put("EyePupil", value); }
    public void setEyeRotateIntensity(double value) { put("EyeRotate", value); }
    public void setEyeSpaceIntensity(double value) { put("EyeSpace", value); }
    public void setFaceThreeIntensity(double value) { put("FaceThree", value); }
    public void setFacialPlumpingIntensity(double value) { put("FacialPlumping", value); }
    public void setForHeadIntensity(double value) { put("ForHead", value); }
    public void setLipThickIntensity(double value) { put("LipThick", value); }
    public void setLongNoseIntensity(double value) { put("LongNose", value); }
    public void setLowerJawIntensity(double value) { put("LowerJaw", value); }
    public void setMouthIntensity(double value) { put("Mouth", value); }
    public void setNoseAlarIntensity(double value) { put("NoseAlar", value); }
    public void setNoseIntensity(double value) { put("Nose", value); }
    public void setPhiltrumIntensity(double value) { put("Philtrum", value); }
    public void setRedIntensity(double value) { put("Red", value); }
    public void setRemoveLawPatternIntensity(double value) { put("RemoveLawPattern", value); }
    public void setRemovePouchIntensity(double value) { put("RemovePouch", value); }
    public void setSharpenIntensity(double value) { put("Sharpen", value); }
    public void setSmallHeadIntensity(double value) { put("SmallHead", value); }
    public void setSmileIntensity(double value) { put("Smile", value); }
    public void setToothIntensity(double value) { put("Tooth", value); }
}
