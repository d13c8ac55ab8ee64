package com.evvemex.lv5.lib.jni;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native liveness detector (outside code that can't be had): plain Java that
 * works from its input. A frame holds a face when the centre of its luma plane is lit and
 * textured (mean within the model's range and standard deviation at least faceMinStdDev); a blank
 * or uniform frame holds none. Each handle walks the steps of its liveness type as frames with a
 * face arrive (the model file gives the frames each step needs), reports quality 1 (no face) and
 * progress, falls back to its first step when the face is lost, and ends in step 16 (17 with white
 * balance) with result 0, or with result 1 after noFaceTimeout frames without a face. The delta
 * is plain JSON (DELTA_FORMAT) that the liveness server's replacement reads; images are PGM
 * (grey) pictures of the best frames.
 */
public class FaceLiveDetector {
    public static final String DELTA_FORMAT = "lv5-plain-delta/1";
    public static final String MODEL_MAGIC = "LV5MODEL";

    /** Steps by FaceliveLivenessType ordinal: flash, action, action flash, distance flash. */
    public static final int[][] STEPS = {
            {4, 12, 14, 16},
            {4, 7, 10, 16},
            {4, 5, 10, 12, 14, 16},
            {1, 2, 3, 4, 12, 14, 16}
    };
    /** Liveness type index sent in the delta, by ordinal. */
    public static final int[] TYPE_INDEX = {3, 2, 5, 7};

    public static final FaceLiveDetector INSTANCE = new FaceLiveDetector();

    public static FaceLiveDetector getInstance() {
        return INSTANCE;
    }

    /**
     * One detection session.
     */
    public static class Handle {
        public int type;
        public String key;
        public JSONObject model;
        public boolean modelLoaded;
        public boolean detecting = true;
        public boolean stopped;
        public boolean whiteBalance;
        public int[] steps;
        public int stepIndex;
        public int step = -1;
        public int stepFrames;
        public int noFaceFrames;
        public int frames;
        public int faceFrames;
        public int quality;
        public boolean faceFound;
        public float progress;
        public int result = -1;
        public int[] actions = {1};
        public int actionIndex;
        public List<Integer> walked = new ArrayList<>();
        public int width;
        public int height;
        public double lastMean;
        public double lastStdDev;
        public int[] faceRect = {0, 0, 0, 0};
        public byte[] bestFrame;
        public double bestScore = -1;
        public byte[] farFrame;
        public double farScore = -1;
        public byte[] mirrorFrame;
        public double mirrorScore = -1;
        public List<byte[]> actionFrames = new ArrayList<>();
        public float[] thresholds;
        public Map<String, Object> settings = new HashMap<>();
    }

    public final Map<Long, Handle> handles = new HashMap<>();
    public long nextHandle = 1;

    public synchronized Handle get(long handle) {
        return handles.get(handle);
    }

    public synchronized long nativeCreateHandle(int type, double enableScreenBrightness, double screenBrightness, int screenLight,
                                                boolean flag, int screenColor, int decayCoefficient, int[] glareCheck,
                                                boolean correctionalAngle, String key, String licenseBuffer, int durationMonitor,
                                                long threadAlgVer, long threadAlgVer2, long brightnessLowLimit,
                                                long brightnessHighLimit, float gridSize, String gridLogDirPath, float minFaceSize,
                                                float mixFaceRate, String licensePackage, int clearLogDays, boolean clickedRecord,
                                                boolean outputCollection, int betterImageStrategy, float ratioClose,
                                                int glareNoFaceCount, int reactionTimeCloseAvg, boolean useActualReactionTime,
                                                int finalReactionTimeCloseAvg, double useEmotionAndReactionTime, int faceReduction,
                                                int poseActionNumber) {
        if (type < 0 || type >= STEPS.length) {
            return 0;
        }
        Handle h = new Handle();
        h.type = type;
        h.key = key;
        h.steps = STEPS[type];
        long id = nextHandle++;
        handles.put(id, h);
        return id;
    }

    /**
     * The model is MODEL_MAGIC, a line break and a JSON object of detector parameters.
     */
    public boolean nativeLoadModel(long handle, byte[] model, byte[] model2, byte[] model3, boolean upload, boolean threshold) {
        Handle h = get(handle);
        if (h == null || model == null) {
            return false;
        }
        String text = new String(model, StandardCharsets.UTF_8);
        if (!text.startsWith(MODEL_MAGIC)) {
            return false;
        }
        try {
            h.model = new JSONObject(text.substring(text.indexOf('\n') + 1));
        } catch (Exception e) {
            return false;
        }
        h.modelLoaded = true;
        return true;
    }

    public int param(Handle h, String name, int fallback) {
        return h.model == null ? fallback : h.model.optInt(name, fallback);
    }

    public void nativeLiveDetect(long handle, byte[] nv21, int width, int height, int orientation, boolean flash,
                                 float ev, boolean readYuv, boolean vertical) {
        Handle h = get(handle);
        if (h == null || !h.modelLoaded || nv21 == null || nv21.length < width * height) {
            return;
        }
        synchronized (h) {
            if (h.stopped || !h.detecting || h.result >= 0) {
                return;
            }
            h.width = width;
            h.height = height;
            h.frames++;
            if (h.step < 0) {
                enter(h, 0);
            }
            measure(h, nv21, width, height);
            if (!h.faceFound) {
                h.quality = 1;
                h.noFaceFrames++;
                if (h.noFaceFrames >= param(h, "noFaceTimeout", 45)) {
                    finish(h, 1);
                } else if (h.stepIndex > 0 && h.noFaceFrames >= param(h, "faceLostFrames", 3)) {
                    // the face was lost after the first step: the attempt starts over
                    enter(h, 0);
                }
                return;
            }
            h.quality = 0;
            h.noFaceFrames = 0;
            h.faceFrames++;
            keepBest(h, nv21);
            h.stepFrames++;
            int needed = framesFor(h, h.step);
            if (h.step == 5 || h.step == 7) {
                int perAction = param(h, "actionFrames", 6);
                h.actionIndex = Math.min(h.stepFrames / perAction, h.actions.length - 1);
                if (h.stepFrames % perAction == perAction - 1) {
                    h.actionFrames.add(nv21.clone());
                }
                needed = perAction * h.actions.length;
            }
            h.progress = Math.min(1.0F, h.stepFrames * 1.0F / needed);
            if (h.stepFrames >= needed) {
                if (h.steps[h.stepIndex + 1] == 16) {
                    finish(h, 0);
                } else {
                    enter(h, h.stepIndex + 1);
                }
            }
        }
    }

    public int framesFor(Handle h, int step) {
        switch (step) {
            case 1:
                return param(h, "farMirrorFrames", 6);
            case 2:
                return param(h, "moveFrames", 8);
            case 3:
                return param(h, "alignFrames", 4);
            case 4:
                return param(h, "mirrorFrames", 6);
            case 10:
                return param(h, "bufferFrames", 4);
            case 12:
                return param(h, "evFrames", 3);
            case 14:
                return param(h, "flashFrames", 12);
            default:
                return 1;
        }
    }

    public void enter(Handle h, int index) {
        h.stepIndex = index;
        h.step = h.steps[index];
        h.stepFrames = 0;
        h.progress = 0;
        h.actionIndex = 0;
        h.walked.add(h.step);
    }

    /**
     * A pass ends in step 17 when white balance is on, else 16; a failure always in 16.
     */
    public void finish(Handle h, int result) {
        h.result = result;
        h.step = result == 0 && h.whiteBalance ? 17 : 16;
        h.progress = result == 0 ? 1.0F : h.progress;
        h.walked.add(h.step);
    }

    public void measure(Handle h, byte[] nv21, int width, int height) {
        int left = width / 4;
        int top = height / 4;
        long sum = 0;
        long squares = 0;
        int count = 0;
        for (int y = top; y < top + height / 2; y += 4) {
            for (int x = left; x < left + width / 2; x += 4) {
                int luma = nv21[y * width + x] & 0xff;
                sum += luma;
                squares += luma * luma;
                count++;
            }
        }
        double mean = count == 0 ? 0 : (double) sum / count;
        double variance = count == 0 ? 0 : (double) squares / count - mean * mean;
        h.lastMean = mean;
        h.lastStdDev = Math.sqrt(Math.max(variance, 0));
        h.faceFound = h.lastStdDev >= param(h, "faceMinStdDev", 12) && mean >= param(h, "minMean", 30)
                && mean <= param(h, "maxMean", 230);
        h.faceRect = h.faceFound ? new int[]{left, top, left + width / 2, top + height / 2} : new int[]{0, 0, 0, 0};
    }

    public void keepBest(Handle h, byte[] nv21) {
        double score = h.lastStdDev;
        if (h.step == 1 && score > h.farScore) {
            h.farScore = score;
            h.farFrame = nv21.clone();
        } else if (h.step == 4 && score > h.mirrorScore) {
            h.mirrorScore = score;
            h.mirrorFrame = nv21.clone();
        }
        if (h.step != 1 && score > h.bestScore) {
            h.bestScore = score;
            h.bestFrame = nv21.clone();
        }
    }

    /**
     * A grey PGM picture of a frame's luma plane; null without a frame.
     */
    public byte[] picture(Handle h, byte[] nv21) {
        if (nv21 == null || h.width <= 0) {
            return null;
        }
        byte[] header = ("P5\n" + h.width + " " + h.height + "\n255\n").getBytes(StandardCharsets.US_ASCII);
        byte[] image = new byte[header.length + h.width * h.height];
        System.arraycopy(header, 0, image, 0, header.length);
        System.arraycopy(nv21, 0, image, header.length, h.width * h.height);
        return image;
    }

    public String qualityJson(Handle h) {
        JSONObject json = new JSONObject();
        try {
            json.put("brightness", h.lastMean);
            json.put("texture", h.lastStdDev);
            json.put("face", h.faceFound);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "quality:" + json;
    }

    public int getCurrentStep(long handle) {
        Handle h = get(handle);
        return h == null ? -1 : h.step;
    }

    public boolean isFaceFound(long handle) {
        Handle h = get(handle);
        return h != null && h.faceFound;
    }

    public boolean doActionVideoRecord(long handle) {
        Handle h = get(handle);
        return h != null && (h.step == 5 || h.step == 7);
    }

    public int getActionFailedType(long handle) {
        Handle h = get(handle);
        return h == null || h.result <= 0 ? 0 : h.result;
    }

    public String getFailedFaceQualityInfo(long handle) {
        Handle h = get(handle);
        return h == null ? "" : qualityJson(h);
    }

    public int getQualityErrorType(long handle) {
        Handle h = get(handle);
        return h == null ? 0 : h.quality;
    }

    public float getMoveProgress(long handle) {
        Handle h = get(handle);
        return h == null || h.step != 2 ? 0.0F : h.progress;
    }

    public int getActionCurrentIndex(long handle) {
        Handle h = get(handle);
        return h == null ? 0 : h.actionIndex;
    }

    public int getActionCurrentType(long handle) {
        Handle h = get(handle);
        return h == null ? 0 : h.actions[Math.min(h.actionIndex, h.actions.length - 1)];
    }

    public float getLiveProgress(long handle) {
        Handle h = get(handle);
        return h == null ? 0.0F : h.progress;
    }

    public int getLiveFailedType(long handle) {
        Handle h = get(handle);
        return h == null ? -1 : h.result;
    }

    public int getBestImageActionIndex(long handle) {
        Handle h = get(handle);
        return h == null ? -1 : h.actionIndex;
    }

    public int[] getFaceRect(long handle) {
        Handle h = get(handle);
        return h == null ? new int[]{0, 0, 0, 0} : h.faceRect;
    }

    public byte[] getImageBest(long handle) {
        Handle h = get(handle);
        return h == null ? null : picture(h, h.bestFrame);
    }

    public byte[] getFarMirrorImage(long handle) {
        Handle h = get(handle);
        return h == null ? null : picture(h, h.farFrame);
    }

    public byte[] getActionLookMirrorBest(long handle) {
        Handle h = get(handle);
        return h == null ? null : picture(h, h.mirrorFrame);
    }

    public byte[][] getActionTopSpeedFrameImages(long handle) {
        Handle h = get(handle);
        if (h == null) {
            return new byte[0][];
        }
        byte[][] images = new byte[h.actionFrames.size()][];
        for (int i = 0; i < images.length; i++) {
            images[i] = picture(h, h.actionFrames.get(i));
        }
        return images;
    }

    public String getPassLivenessQualityInfoJson(long handle) {
        Handle h = get(handle);
        return h == null ? "" : qualityJson(h);
    }

    public String getPassMirrorQualityInfoJson(long handle) {
        Handle h = get(handle);
        return h == null ? "" : qualityJson(h);
    }

    /**
     * The delta: the handle's walk and result with what the caller packs (result info, events,
     * videos and pictures as Base64), as JSON. Parameters are bound by position: the caller passes
     * its result info as token, pass as isTwoImage, video check as onlyMirrorCheck, events as
     * type, the camera facing as livenessType and its orientation as version.
     */
    public byte[] getDelta(long handle, String token, boolean isTwoImage, boolean onlyMirrorCheck, String type,
                           String bizToken, byte[] image, byte[] flash, byte[] screenGray, byte[] screenColor,
                           byte[] imageDelta, int livenessType, int version) {
        Handle h = get(handle);
        JSONObject json = new JSONObject();
        try {
            json.put("format", DELTA_FORMAT);
            json.put("biz_token", h == null ? bizToken : h.key);
            json.put("liveness_type", h == null ? 0 : TYPE_INDEX[h.type]);
            json.put("result", h == null ? -1 : h.result);
            json.put("passed", isTwoImage);
            json.put("video_ok", onlyMirrorCheck);
            json.put("result_info", FaceDelta.parseObject(token));
            json.put("events", FaceDelta.parseArray(type));
            json.put("steps", new JSONArray(h == null ? new ArrayList<Integer>() : h.walked));
            json.put("frames", h == null ? 0 : h.frames);
            json.put("face_frames", h == null ? 0 : h.faceFrames);
            json.put("video", base64(image));
            json.put("wb_video", base64(flash));
            json.put("action_video", base64(screenGray));
            json.put("move_video", base64(screenColor));
            json.put("hd_image", base64(imageDelta));
            json.put("camera_facing", livenessType);
            json.put("camera_orientation", version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    public static String base64(byte[] data) {
        return data == null ? "" : Base64.getEncoder().encodeToString(data);
    }

    public void nativeStopLiveDetect(long handle) {
        Handle h = get(handle);
        if (h != null) {
            h.stopped = true;
        }
    }

    /**
     * false holds the steps where they are; true starts the walk again from the first step.
     */
    public void setDetecting(long handle, boolean detecting) {
        Handle h = get(handle);
        if (h == null) {
            return;
        }
        synchronized (h) {
            h.detecting = detecting;
            if (detecting) {
                h.stopped = false;
                h.result = -1;
                h.step = -1;
                h.stepIndex = 0;
                h.noFaceFrames = 0;
                h.walked.clear();
                h.actionFrames.clear();
            }
        }
    }

    public synchronized void nativeRelease(long handle) {
        handles.remove(handle);
    }

    public void setActions(long handle, int[] actions) {
        Handle h = get(handle);
        if (h != null && actions != null && actions.length > 0) {
            h.actions = actions.clone();
        }
    }

    public void enableWhiteBalance(long handle, boolean enabled) {
        Handle h = get(handle);
        if (h != null) {
            h.whiteBalance = enabled;
        }
    }

    public void nativeSetThreshold(long handle, float[] thresholds, boolean checkOcclusion, boolean checkMultiFace) {
        Handle h = get(handle);
        if (h != null) {
            h.thresholds = thresholds;
            h.settings.put("checkOcclusion", checkOcclusion);
            h.settings.put("checkMultiFace", checkMultiFace);
        }
    }

    public void setAttrCheckStop(long handle, boolean stop) {
        store(handle, "attrCheckStop", stop);
    }

    public void setDetectFrameInterval(long handle, int interval) {
        store(handle, "frameInterval", interval);
    }

    public void setDetectMethod(long handle, boolean tracker) {
        store(handle, "tracker", tracker);
    }

    public void setActionBestImage(long handle, byte[] buffer, int width, int height, int faceRectX, int faceRectY) {
        store(handle, "actionBestImage", buffer);
    }

    public void nativeResetAction(long handle, int[] steps) {
        store(handle, "resetAction", steps);
    }

    public void setBadImageTypeArray(long handle, int step, int[] types) {
        store(handle, "badImageTypes" + step, types);
    }

    public void nativeSetActionBlockConfig(long handle, int level, boolean leftEye, boolean rightEye, boolean nose,
                                           boolean mouth, boolean leftCheek, boolean rightCheek, boolean forehead,
                                           boolean chin, boolean glasses, boolean mask, boolean hat, boolean hand,
                                           boolean hair, boolean shadow, boolean reserved, boolean light) {
        store(handle, "blockLevel", level);
    }

    public void nativeSetLiveConfig(long handle, float f1, float f2, float f3, float f4, float f5, float f6, float f7,
                                    float f8, float f9, float f10, float f11, float f12, float f13, float f14, float f15,
                                    float f16, float f17, float f18, float f19, int increaseCount, int decreaseCount,
                                    boolean actionLiveness, float eyeDistance, boolean enableQuality, float actionTimeout,
                                    float actionAngle, float pagePercent, float pagePercentThreshold) {
        store(handle, "liveConfig", new float[]{f1, f2, f3, f4, f5, f6, f7, f8, f9, f10, f11, f12, f13, f14, f15, f16,
                f17, f18, f19, eyeDistance, actionTimeout, actionAngle, pagePercent, pagePercentThreshold});
    }

    /**
     * Settings the stand-in keeps but does not act on.
     */
    public void store(long handle, String name, Object value) {
        Handle h = get(handle);
        if (h != null) {
            h.settings.put(name, value);
        }
    }
}
