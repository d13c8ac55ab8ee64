/*
 * Every field is public and mutable, and nothing in this class checks them, so each min/max pair
 * stays ordered only if whoever fills it keeps min at or below max. The six step blocks
 * (farMirror, mirror, nearMirror, liveness, buffer and distanceFlash) start from identical quality
 * defaults: brightness 70 to 220, blur 0 to 0.25 with both ratios 0.5, yaw and pitch ±0.17, roll
 * ±0.2, eye open 0.3 to 1 and mouth open 0 to 0.4. This lets each block be tuned alone. Run flags,
 * threshold and retryCount come from BaseConfig.
 */
package com.megvii.lv5;

/**
 * The liveness config of a detection, as the server sends it (JSON keys are the field names; the
 * engine reads it with Gson): the screen's layout and prompts, the thresholds of each step, the
 * actions, flash, audio, recording and upload settings. Fields the server leaves out keep these
 * defaults.
 */
public class LivenessConfig extends BaseConfig {
    public String modelPath;
    public String licensePath;
    /**
     * Two, the length of the default actions array. Nothing here keeps the count and the array in
     * step, so change them together.
     */
    public int actionCount = 2;
    /**
     * Ten seconds here, unrelated to the 30-second timeoutSeconds of DetectionSettings.
     */
    public int timeoutSeconds = 10;
    /** Action codes (1 blink, 2 open mouth, 3 shake, 4 nod) of active liveness. */
    public int[] actions = {1, 4};
    public int frameRate = 30;
    public int mode = 0;
    public String languageCode;
    /**
     * Separate from the inherited retryCount, which defaults to 3; each holds its own value.
     */
    public int maxRetries = 5;
    public String token2;

    // screen
    public int livenessType = 7;
    public boolean isCheck = false;
    /**
     * The pair 640 and 480 matches CameraDefaults' previewWidth and previewHeight. The two are not
     * linked, so changing one leaves the other as it was.
     */
    public int[] previewSize = {640, 480};
    public boolean horizontalMode = false;
    public int previewMode = 1;
    public int foldType = 0;
    public float cameraOffsetX = 0f;
    public float cameraOffsetY = 0f;
    public boolean showCloseButton = true;
    public boolean showFlashColor = true;
    public int showTopPrompt = 0;
    public String topPromptText = "";
    public boolean mute = false;
    public boolean offsetOpen = false;
    public boolean backgroundCheckOnStop = false;
    /**
     * The face-ratio bounds rise from 0.45 (far max) to 0.6 (near min) to 0.7 (near max). A ratio
     * of 0.5 is above the far max and below the near min, so it lies in neither range by default.
     */
    public float farMirrorMaxFaceRatio = 0.45f;
    public float nearMirrorMinFaceRatio = 0.6f;
    public float nearMirrorMaxFaceRatio = 0.7f;

    // face checks shared by the steps
    public boolean checkOcclusion = true;
    public float faceMinSize = 100f;
    public boolean checkMultyFace = false;
    /**
     * The multi-face size floor of 80 sits below faceMinSize of 100.
     */
    public float faceMultyMinSize = 80f;
    public int qualityHintMode = 0;
    public boolean moveQualityIgnored = false;
    public boolean verticalCheckDisabled = false;
    public int verticalDetectMode = 2;
    public boolean mirrorDetail = false;
    /** JSON array of image types the detector rejects, e.g. "[1,3]"; empty for none. */
    public String badImageTypes = "";

    // farMirror step thresholds
    public float farMirrorMinBrightness = 70f;
    /**
     * Brightness window 70 to 220, 150 wide. The same window repeats in every step block.
     */
    public float farMirrorMaxBrightness = 220f;
    public float farMirrorBrightnessRatio = 0.5f;
    public float farMirrorMinBlur = 0f;
    public float farMirrorMaxBlur = 0.25f;
    public float farMirrorBlurRatio = 0.5f;
    /**
     * Yaw and pitch share ±0.17, and roll gets the wider ±0.2. Each pair is symmetric about zero
     * in every block.
     */
    public float farMirrorMinYaw = -0.17f;
    public float farMirrorMaxYaw = 0.17f;
    public float farMirrorMinPitch = -0.17f;
    public float farMirrorMaxPitch = 0.17f;
    public float farMirrorMinRoll = -0.2f;
    public float farMirrorMaxRoll = 0.2f;
    public float farMirrorMinEyeOpen = 0.3f;
    public float farMirrorMaxEyeOpen = 1f;
    public float farMirrorMinMouthOpen = 0f;
    public float farMirrorMaxMouthOpen = 0.4f;
    public float farMirrorAlignTolerance = 0.1f;
    /**
     * The alignment box runs from 0.15 to 0.85 across and from 0.2 to 0.8 down. That makes it 0.7
     * wide and 0.6 tall, centred on 0.5, 0.5, with AlignTolerance 0.1 declared beside it.
     */
    public float farMirrorAlignLeft = 0.15f;
    public float farMirrorAlignTop = 0.2f;
    public float farMirrorAlignRight = 0.85f;
    public float farMirrorAlignBottom = 0.8f;
    /**
     * Only farMirror and nearMirror have their own occlusion switch. The mirror, liveness, buffer
     * and distanceFlash blocks rely on the shared checkOcclusion alone.
     */
    public boolean farMirrorCheckOcclusion = true;
    // mirror step thresholds
    public float mirrorMinBrightness = 70f;
    /**
     * Mirror defaults copy farMirror's exactly, alignment box included, but without an occlusion
     * switch.
     */
    public float mirrorMaxBrightness = 220f;
    public float mirrorBrightnessRatio = 0.5f;
    public float mirrorMinBlur = 0f;
    public float mirrorMaxBlur = 0.25f;
    public float mirrorBlurRatio = 0.5f;
    public float mirrorMinYaw = -0.17f;
    public float mirrorMaxYaw = 0.17f;
    public float mirrorMinPitch = -0.17f;
    public float mirrorMaxPitch = 0.17f;
    public float mirrorMinRoll = -0.2f;
    public float mirrorMaxRoll = 0.2f;
    public float mirrorMinEyeOpen = 0.3f;
    public float mirrorMaxEyeOpen = 1f;
    public float mirrorMinMouthOpen = 0f;
    public float mirrorMaxMouthOpen = 0.4f;
    public float mirrorAlignTolerance = 0.1f;
    public float mirrorAlignLeft = 0.15f;
    public float mirrorAlignTop = 0.2f;
    public float mirrorAlignRight = 0.85f;
    public float mirrorAlignBottom = 0.8f;
    // nearMirror step thresholds
    public float nearMirrorMinBrightness = 70f;
    /**
     * No alignment fields here, unlike farMirror, mirror and liveness.
     */
    public float nearMirrorMaxBrightness = 220f;
    public float nearMirrorBrightnessRatio = 0.5f;
    public float nearMirrorMinBlur = 0f;
    public float nearMirrorMaxBlur = 0.25f;
    public float nearMirrorBlurRatio = 0.5f;
    public float nearMirrorMinYaw = -0.17f;
    public float nearMirrorMaxYaw = 0.17f;
    public float nearMirrorMinPitch = -0.17f;
    public float nearMirrorMaxPitch = 0.17f;
    public float nearMirrorMinRoll = -0.2f;
    public float nearMirrorMaxRoll = 0.2f;
    public float nearMirrorMinEyeOpen = 0.3f;
    public float nearMirrorMaxEyeOpen = 1f;
    public float nearMirrorMinMouthOpen = 0f;
    public float nearMirrorMaxMouthOpen = 0.4f;
    public boolean nearMirrorCheckOcclusion = true;
    // liveness step thresholds
    public float livenessMinBrightness = 70f;
    /**
     * Same fields and defaults as the mirror block.
     */
    public float livenessMaxBrightness = 220f;
    public float livenessBrightnessRatio = 0.5f;
    public float livenessMinBlur = 0f;
    public float livenessMaxBlur = 0.25f;
    public float livenessBlurRatio = 0.5f;
    public float livenessMinYaw = -0.17f;
    public float livenessMaxYaw = 0.17f;
    public float livenessMinPitch = -0.17f;
    public float livenessMaxPitch = 0.17f;
    public float livenessMinRoll = -0.2f;
    public float livenessMaxRoll = 0.2f;
    public float livenessMinEyeOpen = 0.3f;
    public float livenessMaxEyeOpen = 1f;
    public float livenessMinMouthOpen = 0f;
    public float livenessMaxMouthOpen = 0.4f;
    public float livenessAlignTolerance = 0.1f;
    public float livenessAlignLeft = 0.15f;
    public float livenessAlignTop = 0.2f;
    public float livenessAlignRight = 0.85f;
    public float livenessAlignBottom = 0.8f;
    // buffer step thresholds
    public float bufferMinBrightness = 70f;
    /**
     * Quality ranges only: no alignment box and no occlusion switch.
     */
    public float bufferMaxBrightness = 220f;
    public float bufferBrightnessRatio = 0.5f;
    public float bufferMinBlur = 0f;
    public float bufferMaxBlur = 0.25f;
    public float bufferBlurRatio = 0.5f;
    public float bufferMinYaw = -0.17f;
    public float bufferMaxYaw = 0.17f;
    public float bufferMinPitch = -0.17f;
    public float bufferMaxPitch = 0.17f;
    public float bufferMinRoll = -0.2f;
    public float bufferMaxRoll = 0.2f;
    public float bufferMinEyeOpen = 0.3f;
    public float bufferMaxEyeOpen = 1f;
    public float bufferMinMouthOpen = 0f;
    public float bufferMaxMouthOpen = 0.4f;
    // distanceFlash step thresholds
    public float distanceFlashMinBrightness = 70f;
    /**
     * Same field set and defaults as the buffer block.
     */
    public float distanceFlashMaxBrightness = 220f;
    public float distanceFlashBrightnessRatio = 0.5f;
    public float distanceFlashMinBlur = 0f;
    public float distanceFlashMaxBlur = 0.25f;
    public float distanceFlashBlurRatio = 0.5f;
    public float distanceFlashMinYaw = -0.17f;
    public float distanceFlashMaxYaw = 0.17f;
    public float distanceFlashMinPitch = -0.17f;
    public float distanceFlashMaxPitch = 0.17f;
    public float distanceFlashMinRoll = -0.2f;
    public float distanceFlashMaxRoll = 0.2f;
    public float distanceFlashMinEyeOpen = 0.3f;
    public float distanceFlashMaxEyeOpen = 1f;
    public float distanceFlashMinMouthOpen = 0f;
    public float distanceFlashMaxMouthOpen = 0.4f;

    // actions
    public int flashAction = 1;
    /**
     * One entry, 1, matching flashAction and flashActionCount. A longer array is not checked
     * against the count here.
     */
    public int[] flashActions = {1};
    public int flashActionCount = 1;
    public boolean speedAction = false;
    public int speedActionCount = 3;
    public int actionBlockLevel = 0;
    /**
     * These fifteen switches have no initializer, so all start false.
     */
    public boolean blockCheckLeftEye;
    public boolean blockCheckRightEye;
    public boolean blockCheckNose;
    public boolean blockCheckMouth;
    public boolean blockCheckLeftCheek;
    public boolean blockCheckRightCheek;
    public boolean blockCheckForehead;
    public boolean blockCheckChin;
    public boolean blockCheckGlasses;
    public boolean blockCheckMask;
    public boolean blockCheckHat;
    public boolean blockCheckHand;
    public boolean blockCheckHair;
    public boolean blockCheckShadow;
    public boolean blockCheckLight;

    // flash and ev
    public boolean evDetectEnabled = true;
    /** Colour sequences, e.g. {{"0xFF0000", "0x00FF00"}}; one is chosen per attempt. */
    public String[][] flashSequences = {{"0xFF0000", "0x00FF00", "0x0000FF", "0xFFFFFF"}};
    /**
     * Four, the entry count of the single default sequence. A sequence of another length is not
     * checked against it here.
     */
    public int flashSequenceLength = 4;
    public int flashRepeatCount = 3;
    public int flashExtraFrames = 2;

    // audio
    public int audioPlayMode = 0;
    public int audioPlayTime = 0;

    // white balance and exposure
    public boolean whiteBalanceEnabled = false;
    public boolean exposureEnabled = false;
    public int whiteBalanceMinValue = 0;
    public int whiteBalanceMaxValue = 255;
    /**
     * Frame bounds 3 to 10, with the min below the max.
     */
    public int whiteBalanceMinFrames = 3;
    public int whiteBalanceMaxFrames = 10;

    // pictures, recording and upload
    public boolean collectPicture = true;
    public int hdImageQuality = 90;
    public boolean photoMode = false;
    public int pictureQuality = 0;
    /** 0 none, 1 images and video, 2 video, 3 images. */
    public int videoSaveType = 0;
    /**
     * recordingEnabled starts false while actionVideoUpload and flashRecordEnabled start true;
     * this class does not relate them.
     */
    public boolean recordingEnabled = false;
    public int recordingMode = 0;
    public int videoRecordMode = 1;
    public int moveRecordMode = 0;
    public int moveFrameCount = 0;
    public boolean actionVideoUpload = true;
    public boolean flashRecordEnabled = true;
    public boolean videoCheckRequired = false;
    /** Bit rate of the jd video in bit/s; 0 uses the encoder default. */
    public int jdVideoSetting = 0;
    /** 0 off, 1 required, 2 when projection data is at hand. */
    public int screenRecordMode = 0;
    public int screenVideoHeight = 0;
    public int uploadRetryTimes = 2;
}
