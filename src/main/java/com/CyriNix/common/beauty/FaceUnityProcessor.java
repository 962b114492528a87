/*
 * Wraps the FaceUnity render kit so that camera textures handed in on the GL thread come back
 * beautified, or come back unchanged whenever the effect cannot be applied. The constructor
 * registers with FURenderManager, and its callbacks set the authorized, bundleLoaded and
 * resourceFailed flags that gate every frame. processTexture runs under a lock shared by all
 * instances. It lazily loads the tracking models and the beauty bundle, pushes changed
 * BeautyValues into FaceBeauty, then renders; only the instance recorded in renderOwner may drive
 * the process-wide kit. onGLContextDestroyed and release cooperate so the kit is freed on the GL
 * thread before the caller's callback runs on the main looper. An accelerometer listener feeds the
 * device orientation, and status text changes are posted to the main looper.
 */
package com.CyriNix.common.beauty;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.faceunity.core.callback.OperateCallback;
import com.faceunity.core.entity.FUBundleData;
import com.faceunity.core.entity.FURenderInputData;
import com.faceunity.core.entity.FURenderOutputData;
import com.faceunity.core.enumeration.CameraFacingEnum;
import com.faceunity.core.enumeration.FUAITypeEnum;
import com.faceunity.core.enumeration.FUExternalInputEnum;
import com.faceunity.core.enumeration.FUInputTextureEnum;
import com.faceunity.core.enumeration.FUTransformMatrixEnum;
import com.faceunity.core.faceunity.FUAIKit;
import com.faceunity.core.faceunity.FURenderKit;
import com.faceunity.core.faceunity.FURenderManager;
import com.faceunity.core.model.facebeauty.FaceBeauty;
import com.faceunity.core.utils.FULogger;
import com.faceunity.wrapper.authpack;

/** Applies FaceUnity beauty effects to camera textures on the GL thread. */
public final class FaceUnityProcessor implements SensorEventListener {
    private static final String BEAUTY_BUNDLE = "graphics/face_beautification.bundle";
    private static final String FACE_MODEL = "model/ai_face_processor.bundle";
    private static final String HUMAN_MODEL = "model/ai_human_processor.bundle";
    /**
     * Compared against the confidence score of face 0 in updateBlurMode; a score at or above it
     * switches blur to type 3 with a mask.
     */
    private static final float UNIFORM_BLUR_FACE_CONFIDENCE = 0.95f;
    /**
     * Static, so frames, context resets and releases of different processors never interleave on
     * the single FURenderKit instance.
     */
    private static final Object RENDER_LOCK = new Object();
    /**
     * The instance allowed to drive FURenderKit. It is claimed on the first frame that builds a
     * kit and cleared by onGLContextDestroyed or discardStoppedTrtcPreview; any other instance
     * sees it set and returns its raw texture.
     */
    private static FaceUnityProcessor renderOwner;

    private final BeautyStore store;
    private final SensorManager sensorManager;
    /**
     * Status and release callbacks are always posted here, so they run on the main thread whatever
     * thread triggers them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable statusChanged;
    /**
     * Fixed at construction; it feeds both the tracking algorithm config and whether apply may
     * enable skin segmentation.
     */
    private final boolean skinOnlyWhiteningSupported;
    /**
     * True only through forTrtcPreview; it selects fixed orientation matrices and extra tracking
     * logs.
     */
    private final boolean demoPreview;
    /**
     * Read once. Level 2 and up enables warp anti-alias and landmark quality 2; level 1 and below
     * enables dynamic quality control.
     */
    private final int deviceLevel;

    private FURenderKit kit;
    private FaceBeauty beauty;
    /**
     * Compared by reference, so apply runs whenever store.get() returns a different instance than
     * last frame; cleared with the beauty object so a new one is always fully configured.
     */
    private BeautyValues applied;
    /**
     * Volatile fields are written from SDK callbacks, the sensor listener or UI calls and read on
     * the GL thread.
     */
    private volatile boolean frontCamera = true;
    private volatile boolean comparing;
    private volatile boolean authorized;
    private volatile boolean bundleLoaded;
    private volatile boolean resourceFailed;
    private volatile boolean released;
    /**
     * One of 0, 90, 180 or 270; 90 until the first decisive accelerometer reading.
     */
    private volatile int deviceOrientation = 90;
    /**
     * Any nonzero value overrides status in getStatus.
     */
    private volatile int videoProcessResult;
    private volatile String status = "正在初始化美颜…";
    // The failure text, shown again when beauty is switched back on after off or compare.
    private volatile String failedStatus;
    /**
     * Set by release while this instance owns the kit, and posted later by onGLContextDestroyed.
     */
    private Runnable afterGlRelease;
    private boolean sensorListening;
    /**
     * Once set, every frame returns its input until onGLContextCreated clears it.
     */
    private boolean renderFailed;
    private boolean warpAntiAliasConfigured;
    /**
     * -1 means nothing reported yet. The first real count then always differs and forces a status
     * update, and updateBlurMode keeps blur type 2 until a face is tracked.
     */
    private int lastTrackingCount = -1;
    /**
     * Frames since the last status refresh while the tracking count is unchanged.
     */
    private int statusFrameCount;

    /**
     * Builds a camera processor that is not the TRTC preview variant.
     */
    public FaceUnityProcessor(Context context,
                              BeautyStore store,
                              Runnable statusChanged) {
        this(context, store, statusChanged, false);
    }

    /**
     * The SDK callbacks below only flip volatile flags and post status, so they may run on any
     * thread.
     */
    private FaceUnityProcessor(Context context,
                               BeautyStore store,
                               Runnable statusChanged,
                               boolean demoPreview) {
        this.store = store;
        deviceLevel = store.getDeviceLevel();
        skinOnlyWhiteningSupported = FaceUnityDeviceProfile
                .supportsSkinOnlyWhitening(context);
        this.demoPreview = demoPreview;
        this.statusChanged = statusChanged;
        sensorManager = (SensorManager) context.getSystemService(
                Context.SENSOR_SERVICE);
        try {
            // Kit logging is off and core logging is limited to errors.
            FURenderManager.setKitDebug(FULogger.LogLevel.OFF);
            FURenderManager.setCoreDebug(FULogger.LogLevel.ERROR);
            // If registration throws, authorized stays false and every frame returns its input
            // texture.
            FURenderManager.registerFURender(context.getApplicationContext(),
                    authpack.A(), new OperateCallback() {
                        @Override
                        public void onSuccess(int code, String msg) {
                            // 200: authorization succeeded
                            if (code == 200) {
                                authorized = true;
                                updateStatus("美颜已初始化");
                            }
                            // 202: bundle loaded
                            if (code == 202) {
                                bundleLoaded = true;
                            }
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            // 10000: authorization failed
                            if (code == 10000) {
                                authorized = false;
                            }
                            // Any failure code marks resources failed, not just 10000, which stops
                            // rendering until onGLContextCreated resets the flag.
                            resourceFailed = true;
                            updateStatus(failedStatus = "美颜加载失败（" + code + "），当前显示原图");
                        }
                    });
        } catch (RuntimeException | LinkageError e) {
            updateStatus(failedStatus = "美颜初始化失败，当前显示原图");
        }
    }

    /**
     * No status callback is given, so updateStatus only records text for getStatus.
     */
    public static FaceUnityProcessor forTrtcPreview(Context context,
                                                    BeautyStore store) {
        return new FaceUnityProcessor(context, store, null, true);
    }

    public String getStatus() {
        // For example, a result of -1 yields the not-enabled message containing -1, whatever
        // status holds.
        return videoProcessResult == 0
                ? status
                : "美颜视频处理未开启（" + videoProcessResult + "），当前显示原图";
    }

    public void setVideoProcessResult(int result) {
        videoProcessResult = result;
    }

    public void setFrontCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }

    public void setComparing(boolean comparing) {
        this.comparing = comparing;
    }

    /**
     * Repeated calls are ignored once listening. Without an accelerometer, or if registration
     * fails, sensorListening stays false and orientation keeps its last value.
     */
    public void startOrientationTracking() {
        if (sensorListening || sensorManager == null) return;
        Sensor accelerometer = sensorManager.getDefaultSensor(
                Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensorListening = sensorManager.registerListener(this, accelerometer,
                    SensorManager.SENSOR_DELAY_UI);
        }
    }

    /**
     * Also clears comparing, so the next preview starts with the effect shown.
     */
    public void stopOrientationTracking() {
        if (sensorListening) {
            sensorManager.unregisterListener(this);
        }
        sensorListening = false;
        comparing = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only x and y decide orientation. For example, x=-8, y=2 gives 180, and x=1, y=9.5 gives
        // 90.
        float x = event.values[0];
        float y = event.values[1];
        // Both axes under 3 means the device is near flat, so the previous orientation is kept.
        if (Math.abs(x) < 3f && Math.abs(y) < 3f) return;
        if (Math.abs(x) > Math.abs(y)) {
            deviceOrientation = x >= 0 ? 0 : 180;
        } else {
            deviceOrientation = y >= 0 ? 90 : 270;
        }
    }

    /** Resets the per-context render state when a GL context is created. */
    public void onGLContextCreated() {
        // Drops objects tied to the old context and clears failure flags so the next frame
        // rebuilds everything. renderOwner is left alone, so an instance that still owns the kit
        // rebuilds at once.
        synchronized (RENDER_LOCK) {
            kit = null;
            beauty = null;
            applied = null;
            renderFailed = false;
            warpAntiAliasConfigured = false;
            resourceFailed = false;
            bundleLoaded = false;
            lastTrackingCount = -1;
            statusFrameCount = 0;
        }
    }

    /** Returns the beautified texture id, or the input texture id when no effect is applied. */
    public int processTexture(int texId, int width, int height,
                              boolean frontCamera) {
        // Holding the shared lock keeps release and onGLContextDestroyed from running mid-frame.
        synchronized (RENDER_LOCK) {
            return processTextureOnGL(texId, width, height, frontCamera);
        }
    }

    private int processTextureOnGL(int texId, int width, int height,
                                   boolean frontCamera) {
        // The facing passed per frame overrides setFrontCamera.
        this.frontCamera = frontCamera;
        BeautyValues values = store.get();
        if (released) return texId;
        // Disabled or comparing returns the raw texture but keeps kit and beauty, so re-enabling
        // resumes without reloading.
        if (!values.enabled || comparing) {
            updateStatus(comparing ? "原图对比中，参数未清空" : "美颜已关闭，当前显示原图");
            return texId;
        }
        // Non-positive texture ids or sizes are passed through untouched.
        if (!authorized || resourceFailed || renderFailed
                || texId <= 0 || width <= 0 || height <= 0) {
            if (failedStatus != null) updateStatus(failedStatus);
            return texId;
        }
        try {
            // Lazy setup on the GL thread: the kit and models first, then the beauty bundle.
            if (beauty == null) {
                if (kit == null) {
                    // Another processor still holds the kit; frames pass through until it releases
                    // ownership.
                    if (renderOwner != null && renderOwner != this) {
                        updateStatus("美颜资源切换中，当前显示原图");
                        return texId;
                    }
                    renderOwner = this;
                    kit = FURenderKit.getInstance();
                    configureTracking();
                }
                // An onFail callback may have arrived during configureTracking; the bundle is then
                // not built.
                if (resourceFailed) return texId;
                beauty = new FaceBeauty(new FUBundleData(BEAUTY_BUNDLE));
                // The starting blur matches updateBlurMode's no-mask fallback, so no switch
                // happens until a confident face appears.
                beauty.setBlurType(2);
                beauty.setEnableBlurUseMask(false);
                beauty.setFaceShape(4);
                beauty.setFaceShapeIntensity(1.0);
                kit.setFaceBeauty(beauty);
            }
            if (applied != values) {
                apply(values);
                applied = values;
            }

            FURenderInputData inputData = new FURenderInputData(width, height);
            inputData.setTexture(new FURenderInputData.FUTexture(
                    FUInputTextureEnum.FU_ADM_FLAG_COMMON_TEXTURE, texId));
            FURenderInputData.FURenderConfig config = inputData.getRenderConfig();
            config.setExternalInputType(FUExternalInputEnum.EXTERNAL_INPUT_TYPE_CAMERA);
            config.setCameraFacing(this.frontCamera
                    ? CameraFacingEnum.CAMERA_FRONT : CameraFacingEnum.CAMERA_BACK);
            config.setDeviceOrientation(deviceOrientation);
            // Example: the preview texture always uses input orientation 180, rotate-90-with-flip
            // input matrices and a 270 rotation on output.
            if (demoPreview) {
                // Fixed orientation and matrices for the TRTC preview texture.
                config.setInputOrientation(180);
                config.setInputTextureMatrix(FUTransformMatrixEnum.CCROT90_FLIPHORIZONTAL);
                config.setInputBufferMatrix(FUTransformMatrixEnum.CCROT90_FLIPHORIZONTAL);
                config.setOutputMatrix(FUTransformMatrixEnum.CCROT270);
            } else {
                // Orientation and matrices depend on the camera facing.
                config.setInputOrientation(this.frontCamera ? 0 : 90);
                FUTransformMatrixEnum matrix = this.frontCamera
                        ? FUTransformMatrixEnum.CCROT0_FLIPVERTICAL
                        : FUTransformMatrixEnum.CCROT0;
                config.setInputTextureMatrix(matrix);
                config.setInputBufferMatrix(matrix);
                config.setOutputMatrix(this.frontCamera
                        ? FUTransformMatrixEnum.CCROT0 : FUTransformMatrixEnum.CCROT0_FLIPVERTICAL);
            }
            // This uses lastTrackingCount from the previous frame, because the count is updated
            // only after render.
            updateBlurMode();
            FURenderOutputData output = kit.renderWithInput(inputData);
            // Only a positive output texture id counts as success; otherwise execution falls
            // through and returns the input id.
            if (!resourceFailed && output != null && output.getTexture()!=null && output.getTexture().getTexId() > 0) {
                int outputTexture = output.getTexture().getTexId();
                FUAIKit ai = kit.getFUAIController();
                // Tracking status is reported only once the bundle callback has fired and the face
                // processor is loaded.
                if (bundleLoaded && ai.isAIProcessorLoaded(FUAITypeEnum.FUAITYPE_FACEPROCESSOR)) {
                    if (!warpAntiAliasConfigured) {
                        // Done once per GL context, since onGLContextCreated clears the flag.
                        kit.enableWarpAntiAlias(BEAUTY_BUNDLE, deviceLevel >= 2);
                        warpAntiAliasConfigured = true;
                    }
                    int trackingCount = ai.isTracking();
                    if (demoPreview && trackingCount != lastTrackingCount) {
                        Log.i("YSHTrtcBeautyPreview", "FaceUnity output "
                                + width + "x" + height + " tracked=" + trackingCount);
                    }
                    // ++statusFrameCount runs only when the count is unchanged. An unchanged count
                    // of 1 re-sends status every 30th frame, which updateStatus drops if the text
                    // matches.
                    if (trackingCount != lastTrackingCount
                            || ++statusFrameCount >= 30) {
                        lastTrackingCount = trackingCount;
                        statusFrameCount = 0;
                        updateStatus(trackingCount > 0
                                ? "美颜已输出 · 已识别人脸，请对比效果" : "美颜未识别人脸，请正对镜头");
                    }
                } else if (!resourceFailed) {
                    updateStatus("美颜特效或人脸模型加载中，尚未确认效果");
                }
                // The rendered texture is returned even while the models are still reported as
                // loading.
                return outputTexture;
            }
        } catch (RuntimeException | LinkageError e) {
            // Any runtime or linkage error, including an unknown parameter or filter, disables
            // rendering for this GL context.
            renderFailed = true;
            updateStatus("美颜处理失败，当前显示原图；请重新开启预览");
        }
        return texId;
    }

    /**
     * Flags are ORed by device profile. For example, level 1 with skin-only whitening supported
     * gives 0x1c | 0x21 = 0x3d, and level 3 without support gives 0x2.
     */
    private void configureTracking() {
        FUAIKit ai = kit.getFUAIController();
        int algorithmConfig = 0;
        if (!skinOnlyWhiteningSupported) {
            algorithmConfig |= 0x2;
        }
        if (deviceLevel <= 2) {
            algorithmConfig |= 0x1c;
        }
        if (deviceLevel <= 1) {
            algorithmConfig |= 0x21;
        }
        ai.fuSetFaceAlgorithmConfig(algorithmConfig);
        // Models already loaded in the shared controller are not loaded again.
        if (!ai.isAIProcessorLoaded(FUAITypeEnum.FUAITYPE_FACEPROCESSOR)) {
            ai.loadAIProcessor(FACE_MODEL, FUAITypeEnum.FUAITYPE_FACEPROCESSOR);
        }
        if (!ai.isAIProcessorLoaded(FUAITypeEnum.FUAITYPE_HUMAN_PROCESSOR)) {
            ai.loadAIProcessor(HUMAN_MODEL, FUAITypeEnum.FUAITYPE_HUMAN_PROCESSOR);
        }
        // Level 2 and up uses landmark quality 2; lower levels use 1.
        ai.faceProcessorSetFaceLandmarkQuality(deviceLevel >= 2 ? 2 : 1);
        ai.fuFaceProcessorSetFaceLandmarkHpOccu(0);
        ai.fuFaceProcessorSetDetectSmallFace(deviceLevel > 1);
        ai.setMaxFaces(4);
        kit.setDynamicQualityControl(deviceLevel <= 1);
    }

    private void updateBlurMode() {
        // Example: level 3, last count 1 and score 0.97 give type 3 with the mask; a score of 0.9
        // or a level of 1 gives type 2 without it.
        boolean useBodyMask = deviceLevel > 1 && lastTrackingCount > 0
                && kit.getFUAIController().getFaceProcessorGetConfidenceScore(0)
                >= UNIFORM_BLUR_FACE_CONFIDENCE;
        int targetBlurType = useBodyMask ? 3 : 2;
        // The blur is written only on a change, so steady frames make no SDK calls.
        if (beauty.getBlurType() != targetBlurType) {
            beauty.setBlurType(targetBlurType);
            beauty.setEnableBlurUseMask(useBodyMask);
        }
    }

    /**
     * Pushes every parameter each time, using the store's recommended value wherever
     * FaceUnityDeviceProfile says this device level does not support the user's setting.
     */
    private void apply(BeautyValues values) {
        // Skin segmentation needs both device support and the user's choice.
        beauty.setEnableSkinSeg(skinOnlyWhiteningSupported
                && values.skinOnlyWhitening);
        BeautyValues fallbackValues = store.recommendedValues();
        for (BeautyValues.Parameter parameter : BeautyValues.Parameter.values()) {
            boolean supported = FaceUnityDeviceProfile.supportsParameter(
                    deviceLevel, parameter);
            BeautyValues source = supported ? values : fallbackValues;
            // sdkValue turns the stored progress into the value the SDK setter takes.
            double value = parameter.sdkValue(source.progress(parameter));
            switch (parameter) {
                case BLUR: beauty.setBlurIntensity(value); break;
                case BODY_BLUR: beauty.setBodyBlurIntensity(value); break;
                case DELSPOT: beauty.setDelspotIntensity(value); break;
                case FACIAL_PLUMPING: beauty.setFacialPlumpingIntensity(value); break;
                case WHITE: beauty.setColorIntensity(value); break;
                case RED: beauty.setRedIntensity(value); break;
                case CLARITY: beauty.setClarityIntensity(value); break;
                case SHARPEN: beauty.setSharpenIntensity(value); break;
                case FACE_THREE: beauty.setFaceThreeIntensity(value); break;
                case BRIGHT_EYE: beauty.setEyeBrightIntensity(value); break;
                case WHITE_TEETH: beauty.setToothIntensity(value); break;
                case POUCH: beauty.setRemovePouchIntensity(value); break;
                case NASOLABIAL: beauty.setRemoveLawPatternIntensity(value); break;
                case THIN_FACE: beauty.setCheekThinningIntensity(value); break;
                case V_FACE: beauty.setCheekVIntensity(value); break;
                case NARROW_FACE: beauty.setCheekNarrowIntensity(value); break;
                case SHORT_FACE: beauty.setCheekShortIntensity(value); break;
                case SMALL_FACE: beauty.setCheekSmallIntensity(value); break;
                case SMALL_HEAD: beauty.setSmallHeadIntensity(value); break;
                case CHEEKBONES: beauty.setCheekBonesIntensity(value); break;
                case JAW: beauty.setLowerJawIntensity(value); break;
                case BIG_EYE: beauty.setEyeEnlargingIntensity(value); break;
                case ROUND_EYE: beauty.setEyeCircleIntensity(value); break;
                case EYE_PUPIL: beauty.setEyePupilIntensity(value); break;
                case CHIN: beauty.setChinIntensity(value); break;
                case FOREHEAD: beauty.setForHeadIntensity(value); break;
                case NOSE: beauty.setNoseIntensity(value); break;
                case NOSE_ALAR: beauty.setNoseAlarIntensity(value); break;
                case MOUTH: beauty.setMouthIntensity(value); break;
                case LIP_THICK: beauty.setLipThickIntensity(value); break;
                case EYE_HEIGHT: beauty.setEyeHeightIntensity(value); break;
                case EYE_CORNER: beauty.setCanthusIntensity(value); break;
                case EYE_OUTER: beauty.setEyeOutterIntensity(value); break;
                case EYE_LID: beauty.setEyeLidIntensity(value); break;
                case EYE_DISTANCE: beauty.setEyeSpaceIntensity(value); break;
                case EYE_ANGLE: beauty.setEyeRotateIntensity(value); break;
                case NOSE_LENGTH: beauty.setLongNoseIntensity(value); break;
                case PHILTRUM: beauty.setPhiltrumIntensity(value); break;
                case SMILE: beauty.setSmileIntensity(value); break;
                case BROW_HEIGHT: beauty.setBrowHeightIntensity(value); break;
                case BROW_SPACE: beauty.setBrowSpaceIntensity(value); break;
                case BROW_THICK: beauty.setBrowThickIntensity(value); break;
                // A Parameter constant with no case throws here, which processTextureOnGL turns
                // into renderFailed.
                default: throw new IllegalArgumentException(
                        "Unknown beauty parameter: " + parameter);
            }
        }
        beauty.setFilterName(filterName(values.filter));
        // Example: a filter strength of 60 gives intensity 0.6; ORIGIN always gives 0.
        beauty.setFilterIntensity(values.filter == BeautyValues.Filter.ORIGIN ? 0
                : values.strength(values.filter) / 100.0);
    }

    /** Maps a filter to its name in the beauty bundle. */
    private String filterName(BeautyValues.Filter filter) {
        // The returned names must match filter entries in BEAUTY_BUNDLE; an unlisted constant
        // throws and disables rendering.
        switch (filter) {
            case ORIGIN: return "origin";
            case ROUGUANG: return "roguanglengzi";
            case WEIBAO: return "weibaolvjing";
            case LENGBAIPI: return "lengbaipi";
            case QINGTONG: return "qingtouguanggan";
            case ZIRAN_1: return "ziran1";
            case ZIRAN_2: return "ziran2";
            case ZIRAN_3: return "ziran3";
            case ZIRAN_4: return "ziran4";
            case ZIRAN_5: return "ziran5";
            case ZIRAN_6: return "ziran6";
            case ZIRAN_7: return "ziran7";
            case ZIRAN_8: return "ziran8";
            case ZHIGANHUI_1: return "zhiganhui1";
            case ZHIGANHUI_2: return "zhiganhui2";
            case ZHIGANHUI_3: return "zhiganhui3";
            case ZHIGANHUI_4: return "zhiganhui4";
            case ZHIGANHUI_5: return "zhiganhui5";
            case ZHIGANHUI_6: return "zhiganhui6";
            case ZHIGANHUI_7: return "zhiganhui7";
            case ZHIGANHUI_8: return "zhiganhui8";
            case MITAO_1: return "mitao1";
            case MITAO_2: return "mitao2";
            case MITAO_3: return "mitao3";
            case MITAO_4: return "mitao4";
            case MITAO_5: return "mitao5";
            case MITAO_6: return "mitao6";
            case MITAO_7: return "mitao7";
            case MITAO_8: return "mitao8";
            case BAILIANG_1: return "bailiang1";
            case BAILIANG_2: return "bailiang2";
            case BAILIANG_3: return "bailiang3";
            case BAILIANG_4: return "bailiang4";
            case BAILIANG_5: return "bailiang5";
            case BAILIANG_6: return "bailiang6";
            case BAILIANG_7: return "bailiang7";
            case FENNEN_1: return "fennen1";
            case FENNEN_2: return "fennen2";
            case FENNEN_3: return "fennen3";
            case FENNEN_5: return "fennen5";
            case FENNEN_6: return "fennen6";
            case FENNEN_7: return "fennen7";
            case FENNEN_8: return "fennen8";
            case LENGSEDIAO_1: return "lengsediao1";
            case LENGSEDIAO_2: return "lengsediao2";
            case LENGSEDIAO_3: return "lengsediao3";
            case LENGSEDIAO_4: return "lengsediao4";
            case LENGSEDIAO_7: return "lengsediao7";
            case LENGSEDIAO_8: return "lengsediao8";
            case LENGSEDIAO_11: return "lengsediao11";
            case NUANSEDIAO_1: return "nuansediao1";
            case NUANSEDIAO_2: return "nuansediao2";
            case GEXING_1: return "gexing1";
            case GEXING_2: return "gexing2";
            case GEXING_3: return "gexing3";
            case GEXING_4: return "gexing4";
            case GEXING_5: return "gexing5";
            case GEXING_7: return "gexing7";
            case GEXING_10: return "gexing10";
            case GEXING_11: return "gexing11";
            case XIAOQINGXIN_1: return "xiaoqingxin1";
            case XIAOQINGXIN_3: return "xiaoqingxin3";
            case XIAOQINGXIN_4: return "xiaoqingxin4";
            case XIAOQINGXIN_6: return "xiaoqingxin6";
            case HEIBAI_1: return "heibai1";
            case HEIBAI_2: return "heibai2";
            case HEIBAI_3: return "heibai3";
            case HEIBAI_4: return "heibai4";
            default: throw new IllegalArgumentException(
                    "Unknown beauty filter: " + filter);
        }
    }

    /** Releases FaceUnity resources on the GL thread and posts any pending release callback. */
    public void onGLContextDestroyed() {
        // Only the owner calls kit.release, because other instances never obtained the kit.
        synchronized (RENDER_LOCK) {
            try {
                if (renderOwner == this && kit != null) {
                    kit.release();
                    Log.d("YSHBeautyLifecycle",
                            "FaceUnity resources released on the GL thread");
                }
            } catch (RuntimeException | LinkageError e) {
                updateStatus("美颜资源已停止，请重新开启预览");
            } finally {
                if (renderOwner == this) renderOwner = null;
                kit = null;
                beauty = null;
                applied = null;
                if (afterGlRelease != null) {
                    mainHandler.post(afterGlRelease);
                    afterGlRelease = null;
                }
            }
        }
    }

    /** Stops rendering; afterGlRelease is posted once GL resources are freed, or at once if none are held. */
    public void release(Runnable afterGlRelease) {
        // released is set under the lock, so a frame already in progress finishes first and later
        // frames return their input. An instance that never owns the kit posts the callback at
        // once; an owner waits for onGLContextDestroyed.
        synchronized (RENDER_LOCK) {
            released = true;
            if (renderOwner == this) {
                this.afterGlRelease = afterGlRelease;
            } else {
                mainHandler.post(afterGlRelease);
            }
        }
        // Sensor deregistration happens outside the lock because it does not touch render state.
        stopOrientationTracking();
    }

    /**
     * Used when a TRTC preview stopped without onGLContextDestroyed. It drops ownership so another
     * processor can claim the kit, without calling kit.release, and discards any pending callback
     * without posting it.
     */
    public void discardStoppedTrtcPreview() {
        synchronized (RENDER_LOCK) {
            if (demoPreview && released && renderOwner == this) {
                Log.w("YSHBeautyLifecycle",
                        "TRTC stopped without a final GL callback");
                renderOwner = null;
                kit = null;
                beauty = null;
                applied = null;
                afterGlRelease = null;
            }
        }
    }

    /**
     * Identical text is ignored, so per-frame calls post to the main thread only on real changes.
     */
    private void updateStatus(String value) {
        if (value.equals(status)) return;
        status = value;
        if (statusChanged != null) mainHandler.post(statusChanged);
    }

    /**
     * No-op; orientation depends only on the accelerometer values.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
