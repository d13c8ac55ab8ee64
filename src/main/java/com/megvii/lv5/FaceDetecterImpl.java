/*
 * Runs one face liveness check on Android. Camera preview frames are queued by onPreviewFrame, and
 * a DetectThread takes them one at a time into the native LiveDetectSession. handleDetectResult
 * and handleStepChange then react to each reported step: they switch quality thresholds, start and
 * stop the per-stage video recorders, save images and report tracking events. Each recorder's
 * release callback, and the HD picture callback, sets one AtomicBoolean under syncLock and calls
 * detectFinish, which goes on only when every flag that the liveness type and recording mode need
 * is true; it then packs the saved files and calls finishDetect. finishDetect builds the result
 * payload from the session and either uploads it, hands it to a data-sync callback or reports it
 * to LiveDetectEngine; releaseDetector then frees the native handle, sensors and camera. init must
 * run before startDetect, and each startDetect resets the done flags for a new attempt.
 */
package com.megvii.lv5;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.evvemex.lv5.lib.jni.FaceDataCache;
import com.evvemex.lv5.lib.jni.FaceDelta;
import com.evvemex.lv5.lib.jni.FaceLiveDetector;
import com.evvemex.lv5.sdk.detect.bean.FaceliveLivenessType;
import com.evvemex.lv5.sdk.kas.encoder.RecordMode;
import com.evvemex.lv5.sdk.manager.bean.FaceLivenessDetectMethod;
import com.evvemex.lv5.sdk.manager.bean.FaceLivenessTypeE;
import com.evvemex.lv5.sdk.manager.bean.FaceLivenessVerticalDetectMode;
import com.evvemex.lv5.sdk.manager.bean.FacelivenessLocalFileInfo;
import com.evvemex.lv5.sdk.safe.NativeSafeDataUtil;
import com.evvemex.lv5.sdk.safe.SafeConfigBean;
import com.evvemex.lv5.sdk.screen.service.MediaProjectionService;
import com.evvemex.lv5.sdk.utils.FailedType;
import com.megvii.lv5.sdk.listener.MegLiveDataSyncCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance receives the camera's frame, capture, EV, HD image and completion callbacks and
 * also holds all detection state. The volatile step and result fields are written on DetectThread
 * and read by recorder callbacks and upload callbacks, which run on other threads.
 */
public class FaceDetecterImpl extends BaseDetecter implements CameraController.FrameListener, CameraController.CaptureListener, CameraController.EvListener, CameraController.HdImageListener, CameraController.CompletionListener {
    /**
     * Lower bound passed to FaceDelta.checkWhite or checkExposure while step 17 runs;
     * checkMaxValue is the upper bound.
     */
    public int checkMinValue;
    public Timer timeoutTimer;
    public int checkMaxValue;
    /**
     * Number of colors in the current flash sequence; nextFlashColor stops advancing colorIndex at
     * flashSequenceLength - 1.
     */
    public int flashSequenceLength;
    public DetectParams detectParams;
    /**
     * Weak, so a preview frame is forwarded only while the listener object is still reachable.
     */
    public WeakReference<PreviewListener> previewListenerRef;
    public SensorReflector faceInvokeHelper;
    public boolean isRecordingEnabled;
    /**
     * Image bytes keyed by names such as "image_best" or "image_blink"; filled only in picture
     * mode and handed to notifyResult by finishWithResult.
     */
    public HashMap<String, byte[]> imageBytesMap;
    public DataSyncClient dataSyncClient;
    public SurfaceTexture previewSurfaceTexture;
    public DetectThread detectThread;
    public VideoRecorder flashRecorder;
    /**
     * Degrees the camera frames are turned; every recorder and saveImage rotates NV21 data by (360
     * - cameraRotation) % 360, so 90 becomes 270.
     */
    public volatile int cameraRotation;
    public VideoRecorder whiteBalanceRecorder;
    public int recordWidth;
    public VideoRecorder allFramesRecorder;
    public int recordHeight;
    public VideoRecorder jdRecorder;
    public VideoRecorder moveRecorder;
    public VideoRecorder mode1Recorder;
    public Context appContext;
    public VideoRecorder mode2Recorder;
    public long detectStartTime;
    public boolean isPhotoMode;
    public String imageDir;
    /**
     * Total frames of the flash stage; recordFlashFrame saves images at frame 1, flashFrameCount /
     * 2 and flashFrameCount, and step 14 scales the progress with it.
     */
    public int flashFrameCount;
    public String bizToken;
    /**
     * Index of the next sequence that updateFlashSequence will take from flashSequences; it is
     * also passed into the result info.
     */
    public int sequenceIndex;
    public LivenessConfig livenessConfig;
    public String[] flashColors;
    public boolean mirrorDetailFlag;
    public int livenessType;
    public int videoSaveType;
    public int detectMode;
    public String[][] flashSequences;
    public int flashRepeatCount;
    public String projectName;
    public boolean isWhiteBalanceEnabled;
    public boolean isExposureEnabled;
    public VideoRecorder actionRecorder;
    public DetectSettings detectSettings;
    public int minCheckFrames;
    public int maxCheckFrames;
    /**
     * Held while the native handle is released, so two releaseDetector calls cannot free the
     * handle at once.
     */
    public Object detectorLock = new Object();
    /**
     * 1 asks the vertical check on every mirror frame, 2 only during the first 2000 ms after
     * detectStartTime, any other value never (see isVerticalOk).
     */
    public int verticalDetectMode = 2;
    /**
     * Retries allowed after the first upload attempt; whiteBalanceRetryCount and uploadRetryCount
     * count them separately.
     */
    public int maxRetryCount = 3;
    public int whiteBalanceRetryCount = 0;
    public int uploadRetryCount = 0;
    /**
     * 0 uses the per-stage recorders, 1 records through mode1Recorder restarted at each mirror
     * step, 2 through mode2Recorder; detectFinish picks its required flags by this value.
     */
    public int recordingMode = 0;
    public AtomicBoolean isSafeConfigLoaded = new AtomicBoolean(false);
    /**
     * Set by the upload result handlers; onUploadFinish reports success only when both upload
     * flags are true, and isFinished makes it report at most once.
     */
    public boolean isWbUploadDone = false;
    public boolean isLivenessUploadDone = false;
    public boolean isFinished = false;
    /**
     * Done flags read by detectFinish: each is set either when its recording is released or at
     * once when that recording does not apply.
     */
    public AtomicBoolean isVideoWbOk = new AtomicBoolean(false);
    public AtomicBoolean isCaptureOk = new AtomicBoolean(false);
    public AtomicBoolean isMoveRecordOk = new AtomicBoolean(false);
    public AtomicBoolean isScreenVideoOk = new AtomicBoolean(false);
    public AtomicBoolean isVideoJdOk = new AtomicBoolean(false);
    public String currentFlashColor = null;
    public String lastFlashColor = null;
    /**
     * Step code last reported by the native session, -1 before the first frame; lastStep holds the
     * previous step so handleStepChange can spot a transition.
     */
    public volatile int currentStep = -1;
    public volatile int lastStep = -1;
    /**
     * Reset to -1 by startDetect and copied from currentStep on each detection result.
     */
    public volatile int lastStepReal = -1;
    public volatile int lastQualityError = -1;
    /**
     * liveFailedType copied at each step change; 0 is a pass, -1 means no step change has been
     * seen yet.
     */
    public volatile int detectResult = -1;
    /**
     * Set on step 14 frames after the flash index advances; DetectThread passes it to processFrame
     * for the next frame, and it makes the next step 14 frame go to recordFlashFrame.
     */
    public boolean isFlashFrame = false;
    public float evLight = 0.0F;
    public boolean isFirstMirrorError = false;
    public int whiteBalanceFrameCount = 0;
    public boolean isWhiteBalancePassed = false;
    /**
     * Files packed into the liveness file by detectFinish; cleared when a mirror step starts a new
     * attempt, and padded there with copies of the first entry.
     */
    public List<RecordFile> fileRecords = new ArrayList<>();
    public List<RecordFile> videoRecords = new ArrayList<>();
    /**
     * Frames shown with the current flash color; when it reaches flashRepeatCount it resets to 0
     * and the next color is taken.
     */
    public long flashIndex = 0L;
    public String flashColorValue = "";
    public int colorIndex = 0;
    public boolean isFirstFlash = true;
    public boolean faceFound = false;
    public String qualityInfo;
    public int actionFrameIndex = 10;
    public int lastAction = -1;
    public int lastActionIndex = -1;
    /**
     * Frame counts copied from FaceDataCache for each finished action; cleared in finishDetect
     * when the primary video check fails.
     */
    public List<Integer> actionFrameCounts = new ArrayList<>();
    public double audioPlayDuration = 0.0;
    public int videoRecordMode = 1;
    public boolean isModeRecordingEnabled = false;
    public int moveRecordMode = 0;
    public int moveFrameCount = 0;
    public boolean isActionVideoUpload = true;
    public boolean isFlashRecordEnabled = true;
    /**
     * Counts startMode1Recording calls; from the second call on, the previous mode 1 recorder is
     * stopped first so its output path is kept.
     */
    public AtomicInteger lookMirrorCount = new AtomicInteger(0);
    public boolean isVideoCheckRequired;
    public boolean isSpeedAction;
    public int pictureQuality;
    public long modeFrameCount;
    /**
     * DetectThread takes a new frame only while this is false; startDetect clears it because an
     * exception in the thread leaves it true.
     */
    public volatile boolean isProcessingFrame;
    /**
     * Last value returned by getBestImageActionIndex, -1 while none is known; updateBestImage
     * reloads bestImageBytes only when it changes.
     */
    public int bestImageIndex;
    public byte[] bestImageBytes;
    /**
     * Flash frames recorded in the current flash stage; reset to 0 whenever a mirror step begins.
     */
    public int flashRecordFrame;
    /**
     * Guards the done flags and detectFinish, and the start and stop of the all-frames and action
     * recorders.
     */
    public Object syncLock;
    public Object frameLock;
    /**
     * When true each recorder gets a RecordStream bound to its listener; only those listeners set
     * the recorder done flags.
     */
    public boolean isEncoderEnabled;
    /**
     * Output paths stay empty until the matching stop method copies the recorder's outputPath into
     * them.
     */
    public String flashVideoPath;
    public String whiteBalanceVideoPath;
    public String exposureVideoPath;
    public String screenVideoPath;
    public String jdVideoPath;
    public String actionVideoPath;
    public String moveVideoPath;
    public String allFramesVideoPath;
    public String mode1VideoPath;
    public String mode2VideoPath;
    public AtomicBoolean isRecordOk;
    public AtomicBoolean isActionRecordOk;
    public AtomicBoolean isAllFramesRecordOk;
    public AtomicBoolean isMode1RecordOk;
    public AtomicBoolean isMode2RecordOk;
    /**
     * Guards mode1Recorder between the camera callback in recordMode1Frame and the start and stop
     * methods; mode2Lock does the same for mode2Recorder.
     */
    public Lock mode1Lock;
    public Lock mode2Lock;
    public final RecordWorker.RecordListener flashRecordListener;
    public final RecordWorker.RecordListener whiteBalanceRecordListener;
    public final RecordWorker.RecordListener jdRecordListener;
    public final RecordWorker.RecordListener actionRecordListener;
    public final RecordWorker.RecordListener moveRecordListener;
    public final RecordWorker.RecordListener allFramesRecordListener;
    /**
     * Becomes true the first time detectFinish finds all required flags set; every later
     * detectFinish call then returns at once, so files are packed and finishDetect is reached from
     * there only once.
     */
    public volatile boolean isLocalDetectOk;

    /**
     * Handles the outcome of autoUpload and cancels the timeout timer started in finishDetect.
     * Only a passing result (0) with a live preview listener records the upload as done; a failing
     * result just stops the timer, because finishDetect has already reported that run. Locking on
     * the detecter keeps this and onWhiteBalanceUploadResult from updating the two upload flags at
     * once.
     */
    public static void onLivenessUploadResult(FaceDetecterImpl detecter, int result, boolean success) {
        Timer timer = detecter.timeoutTimer;
        if (timer != null) {
            timer.cancel();
            detecter.timeoutTimer = null;
        }
        if (result == 0 && detecter.getPreviewListener() != null) {
            synchronized (detecter) {
                detecter.isLivenessUploadDone = true;
                detecter.onUploadFinish(success);
                return;
            }
        }
    }

    /**
     * Marks the white-balance upload done whatever its outcome and lets onUploadFinish decide;
     * success only counts once the liveness upload is done too.
     */
    public static void onWhiteBalanceUploadResult(FaceDetecterImpl detecter, int result, boolean success) {
        synchronized (detecter) {
            detecter.isWbUploadDone = true;
            detecter.onUploadFinish(success);
            return;
        }
    }

    /**
     * Pushes the liveness-stage quality limits from config into the native session; three values
     * are fixed literals, not config. Used when steps 5, 7 and 14 begin (step 14 only when the
     * type is not 7).
     */
    public final void setLivenessThreshold() {
        LivenessConfig config = livenessConfig;
        session.setThreshold(0.5F, config.livenessMinBrightness, config.livenessMaxBrightness,
                config.livenessBrightnessRatio, 0.5F, config.livenessMinBlur, config.livenessMaxBlur,
                config.livenessBlurRatio, config.livenessMinYaw, config.livenessMaxYaw, config.livenessMinPitch,
                config.livenessMaxPitch, config.livenessMinRoll, config.livenessMaxRoll, config.livenessMinEyeOpen,
                config.livenessMaxEyeOpen, 0.99F, config.livenessMinMouthOpen, config.livenessMaxMouthOpen,
                config.checkOcclusion, config.faceMinSize, config.checkMultyFace, config.faceMultyMinSize,
                config.livenessAlignTolerance, config.livenessAlignLeft, config.livenessAlignTop,
                config.livenessAlignRight, config.livenessAlignBottom);
    }

    /**
     * Far mirror limits for step 1; unlike the other sets it uses farMirrorCheckOcclusion instead
     * of the shared checkOcclusion flag.
     */
    public final void setFarMirrorThreshold() {
        LivenessConfig config = livenessConfig;
        session.setThreshold(0.5F, config.farMirrorMinBrightness, config.farMirrorMaxBrightness,
                config.farMirrorBrightnessRatio, 0.5F, config.farMirrorMinBlur, config.farMirrorMaxBlur,
                config.farMirrorBlurRatio, config.farMirrorMinYaw, config.farMirrorMaxYaw, config.farMirrorMinPitch,
                config.farMirrorMaxPitch, config.farMirrorMinRoll, config.farMirrorMaxRoll,
                config.farMirrorMinEyeOpen, config.farMirrorMaxEyeOpen, 0.99F, config.farMirrorMinMouthOpen,
                config.farMirrorMaxMouthOpen, config.farMirrorCheckOcclusion, config.faceMinSize,
                config.checkMultyFace, config.faceMultyMinSize, config.farMirrorAlignTolerance,
                config.farMirrorAlignLeft, config.farMirrorAlignTop, config.farMirrorAlignRight,
                config.farMirrorAlignBottom);
    }

    /**
     * Limits for the look mirror step 4 of every type except 7, which sets its near mirror limits
     * inline in handleStepChange.
     */
    public final void setMirrorThreshold() {
        LivenessConfig config = livenessConfig;
        session.setThreshold(0.5F, config.mirrorMinBrightness, config.mirrorMaxBrightness,
                config.mirrorBrightnessRatio, 0.5F, config.mirrorMinBlur, config.mirrorMaxBlur,
                config.mirrorBlurRatio, config.mirrorMinYaw, config.mirrorMaxYaw, config.mirrorMinPitch,
                config.mirrorMaxPitch, config.mirrorMinRoll, config.mirrorMaxRoll, config.mirrorMinEyeOpen,
                config.mirrorMaxEyeOpen, 0.99F, config.mirrorMinMouthOpen, config.mirrorMaxMouthOpen,
                config.checkOcclusion, config.faceMinSize, config.checkMultyFace, config.faceMultyMinSize,
                config.mirrorAlignTolerance, config.mirrorAlignLeft, config.mirrorAlignTop,
                config.mirrorAlignRight, config.mirrorAlignBottom);
    }

    /**
     * Records every frame from the face move or liveness stage when videos are saved and no mode
     * recording is on. In any other case the all-frames flag is set at once, so detectFinish does
     * not wait for a video that is never made.
     */
    public final void startAllFramesRecording() {
        synchronized (syncLock) {
            if (isSupportSaveVideo() && isRecordingEnabled && !isModeRecordingEnabled) {
                try {
                    // The output is named from bizToken plus "all"; startJdRecording builds its
                    // recorder from the same name.
                    VideoRecorder recorder = new VideoRecorder(appContext, bizToken + "all");
                    allFramesRecorder = recorder;
                    recorder.recordMode = RecordMode.AllFrames;
                    if (isEncoderEnabled) {
                        new RecordStream(recorder, allFramesRecordListener, recordWidth, recordHeight);
                    }
                    allFramesRecorder.start();
                    allFramesRecorder.startRecording();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            isAllFramesRecordOk.set(true);
            return;
        }
    }

    /**
     * Starts the recording fed by recordJdFrame, used only when videoRecordMode is not 1 and
     * videos are saved; otherwise its done flag is set at once.
     */
    public final void startJdRecording() {
        if (videoRecordMode != 1 && isSupportSaveVideo() && isRecordingEnabled) {
            LogUtil.info("FlashDetect", "startJDRecording...");
            try {
                VideoRecorder recorder = new VideoRecorder(appContext, bizToken + "all");
                jdRecorder = recorder;
                recorder.recordMode = RecordMode.AllFrames;
                recorder.recordSetting = livenessConfig.jdVideoSetting;
                if (isEncoderEnabled) {
                    new RecordStream(recorder, jdRecordListener, recordWidth, recordHeight);
                }
                jdRecorder.start();
                jdRecorder.startRecording();
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        synchronized (isVideoJdOk) {
            isVideoJdOk.set(true);
            return;
        }
    }

    /**
     * Batch recorder for action frames: frames are first cached by recordActionFrame and handed
     * over in blocks through addFrames when an action ends. With action video upload off the
     * action flag is set at once.
     */
    public final void startActionRecording() {
        synchronized (syncLock) {
            if (!isActionVideoUpload) {
                isActionRecordOk.set(true);
                return;
            }
            try {
                VideoRecorder recorder = new VideoRecorder(appContext, bizToken + "ac");
                actionRecorder = recorder;
                recorder.recordMode = RecordMode.Batch;
                if (isEncoderEnabled) {
                    new RecordStream(recorder, actionRecordListener, recordWidth, recordHeight);
                }
                actionRecorder.start();
                actionRecorder.startRecording();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
    }

    /**
     * Ends detection: mode recordings are stopped so their paths are kept, the thread loop flag is
     * cleared, the native detector is told to stop, and the thread is interrupted so a
     * frameQueue.take() blocked in DetectThread throws and the loop exits.
     */
    public void stopDetect() {
        stopMode1Recording();
        stopMode2Recording();
        try {
            DetectThread thread = detectThread;
            if (thread != null) {
                thread.isRunning = false;
                LiveDetectSession detectSession = session;
                // The native handle is read and used under the LiveDetectSession class lock, the
                // same lock releaseDetector holds while zeroing it, so a released handle is never
                // passed on.
                synchronized (LiveDetectSession.class) {
                    if (detectSession.nativeHandle != 0L) {
                        FaceLiveDetector.getInstance().nativeStopLiveDetect(detectSession.nativeHandle);
                    }
                }
                detectThread.interrupt();
                detectThread = null;
                return;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * For action flash liveness, reloads the best action image when the native best index changes.
     * The action step is the index modulo 10: index 23 gives step 3; -1 gives -1 in Java, so
     * nothing is loaded.
     */
    public void updateBestImage() {
        LiveDetectSession detectSession = session;
        if (detectSession != null) {
            // action flash liveness
            if (livenessType == 5) {
                int bestIndex;
                synchronized (LiveDetectSession.class) {
                    if (detectSession.nativeHandle == 0L) {
                        bestIndex = -1;
                    } else {
                        bestIndex = FaceLiveDetector.getInstance().getBestImageActionIndex(detectSession.nativeHandle);
                    }
                }
                if (bestImageIndex != bestIndex) {
                    bestImageIndex = bestIndex;
                    int actionStep = bestIndex % 10;
                    if (actionStep >= 0) {
                        bestImageBytes = FaceDataCache.getActionStepImageBest(actionStep, 4);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Asks the media projection service, if one is bound and still alive, to finish the screen
     * recording started by startScreenRecording.
     */
    public void stopScreenRecording() {
        if (isScreenRecordEnabled() && isRecordingEnabled && isSupportSaveVideo()) {
            MediaProjectionHolder holder = MediaProjectionHolder.Holder.instance;
            WeakReference<MediaProjectionService> serviceRef = holder.serviceRef;
            if (serviceRef != null && serviceRef.get() != null) {
                holder.serviceRef.get().finishRecording();
            }
        }
    }

    /**
     * Actions reported in the result info: type 2 uses the configured list; type 5 a one-element
     * array with flashAction, or the whole flashActions list in photo mode; other types null.
     */
    public final int[] getActions() {
        int type = livenessType;
        if (type == 2) {
            return livenessConfig.actions;
        }
        if (type == 5) {
            int[] actions = new int[1];
            LivenessConfig config = livenessConfig;
            actions[0] = config.flashAction;
            if (isPhotoMode) {
                return config.flashActions;
            }
            return actions;
        }
        return null;
    }

    /**
     * Audio play time in seconds, nonzero only in audio mode 2 with at most one flash action. A
     * positive detectSettings.audioDuration in ms overrides the config value: 4500 gives 4 by
     * integer division.
     */
    public final int getAudioPlayTime() {
        int duration = detectSettings.audioDuration;
        LivenessConfig config = livenessConfig;
        int playTime = config.audioPlayTime;
        int mode = config.audioPlayMode;
        if (mode == 2) {
            if (duration > 0) {
                playTime = duration / 1000;
            }
            if (livenessConfig.flashActionCount <= 1) {
                return playTime;
            }
        }
        return 0;
    }

    /**
     * With more than one configured sequence, each call moves flashColors to the next sequence and
     * starts over at index 0 once every sequence was used. flashSequenceLength comes from
     * the chosen colors, or from the config when there are none. flashFrameCount =
     * flashRepeatCount * flashSequenceLength + flashExtraFrames; for example, 3 repeats of 4
     * colors plus 2 extra frames give 14.
     */
    public final void updateFlashSequence() {
        String[][] sequences = this.flashSequences;
        if (sequences != null && sequences.length > 1) {
            if (this.sequenceIndex >= sequences.length) {
                this.sequenceIndex = 0;
            }
            int index = this.sequenceIndex;
            this.flashColors = sequences[index];
            this.sequenceIndex = index + 1;
        }
        String[] colors = this.flashColors;
        flashSequenceLength = colors != null && colors.length != 0 ? colors.length : livenessConfig.flashSequenceLength;
        flashFrameCount = flashRepeatCount * flashSequenceLength + livenessConfig.flashExtraFrames;
    }

    /**
     * Actions in an action flash run: flashActionCount in photo mode, else 1. init passes it to
     * the native session and detectFinish expects that many images plus 3.
     */
    public final int getActionCount() {
        if (isPhotoMode) {
            return livenessConfig.flashActionCount;
        }
        return 1;
    }

    /**
     * Waits up to about 2 s for the white-balance or exposure video, reports whether it appeared,
     * then reads and deletes it. An empty array is returned when there is no path, the file never
     * became valid or reading gave null, so computeDelta gets a non-null value.
     */
    public final byte[] readWhiteBalanceVideo() {
        boolean empty = TextUtils.isEmpty(whiteBalanceVideoPath);
        byte[] data = null;
        File file;
        if (!empty) {
            EventTracker.project = projectName;
            EventTracker tracker = EventTracker.Holder.instance;
            EventReporter.report(tracker.buildEvent("whitebalance_exposure_video_detect", bizToken, livenessType));
            if (waitForFileReady(whiteBalanceVideoPath)) {
                EventTracker.project = projectName;
                EventReporter.report(tracker.buildEvent("whitebalance_exposure_video_detect_pass", bizToken, livenessType));
                file = new File(whiteBalanceVideoPath);
            } else {
                EventTracker.project = projectName;
                EventReporter.report(tracker.buildEvent("whitebalance_exposure_video_detect_fail", bizToken, livenessType));
                file = null;
            }
        } else {
            file = null;
        }
        if (file != null) {
            data = AppUtils.readFile(file);
            file.delete();
        }
        if (data == null) {
            return "".getBytes();
        }
        return data;
    }

    /**
     * Called by each recorder listener and by onHdImageCaptured; recomputes whether every
     * recording this run needs is done. Photo mode always needs the white-balance video, while
     * other modes need it only in resultMode 3; recording modes 1 and 2 add their own flag, and
     * photo mode drops the all-frames flag for them. A recordingMode outside 0 to 2 leaves the
     * result false.
     */
    public final void detectFinish() {
        synchronized (syncLock) {
            if (this.isLocalDetectOk) {
                return;
            }
            if (isPhotoMode) {
                int mode = recordingMode;
                if (mode == 0) {
                    this.isLocalDetectOk = isScreenVideoOk.get() && isCaptureOk.get() && isRecordOk.get()
                            && isAllFramesRecordOk.get() && isVideoJdOk.get() && isMoveRecordOk.get()
                            && isActionRecordOk.get() && isVideoWbOk.get();
                } else if (mode == 1) {
                    this.isLocalDetectOk = isScreenVideoOk.get() && isCaptureOk.get() && isRecordOk.get()
                            && isVideoJdOk.get() && isMoveRecordOk.get() && isActionRecordOk.get()
                            && isVideoWbOk.get() && isMode1RecordOk.get();
                } else if (mode == 2) {
                    this.isLocalDetectOk = isScreenVideoOk.get() && isCaptureOk.get() && isRecordOk.get()
                            && isVideoJdOk.get() && isMoveRecordOk.get() && isActionRecordOk.get()
                            && isVideoWbOk.get() && isMode2RecordOk.get();
                }
            } else {
                int mode = recordingMode;
                if (mode == 0) {
                    this.isLocalDetectOk = isScreenVideoOk.get() && isCaptureOk.get() && isRecordOk.get()
                            && isAllFramesRecordOk.get() && isVideoJdOk.get() && isMoveRecordOk.get()
                            && isActionRecordOk.get();
                } else if (mode == 1) {
                    this.isLocalDetectOk = isScreenVideoOk.get() && isCaptureOk.get() && isRecordOk.get()
                            && isAllFramesRecordOk.get() && isVideoJdOk.get() && isMoveRecordOk.get()
                            && isActionRecordOk.get() && isMode1RecordOk.get();
                } else if (mode == 2) {
                    this.isLocalDetectOk = isScreenVideoOk.get() && isCaptureOk.get() && isRecordOk.get()
                            && isAllFramesRecordOk.get() && isVideoJdOk.get() && isMoveRecordOk.get()
                            && isActionRecordOk.get() && isMode2RecordOk.get();
                }
                if (detectSettings.resultMode == 3) {
                    this.isLocalDetectOk = this.isLocalDetectOk && isVideoWbOk.get();
                }
            }
            // Only a passing run is finished here; failing runs reach finishDetect from the step
            // 16 branch of handleStepChange.
            if (this.isLocalDetectOk && getPreviewListener() != null && session != null) {
                if (detectResult == 0) {
                    byte[] bestImage = bestImageBytes;
                    // Hands the cached best action frame to the session with the rotated record
                    // size and its index.
                    if (bestImage != null && bestImage.length > 0) {
                        session.setActionBestImage(bestImage, 0, recordWidth, recordHeight, bestImageIndex);
                    }
                    // Files are packed only when a file key is set, since both save checks also
                    // require it.
                    if (!TextUtils.isEmpty(detectSettings.fileKey)) {
                        if (isSupportSaveImage()) {
                            LiveDetectSession bestSession = session;
                            byte[] farImage = null;
                            byte[] bestImageData;
                            if (bestSession == null) {
                                bestImageData = null;
                            } else {
                                bestImageData = bestSession.getBestImage();
                            }
                            LiveDetectSession farSession = session;
                            if (farSession != null) {
                                farImage = farSession.getFarMirrorImage();
                            }
                            // Expected image count: type 2 with speed actions speedActionCount - 1
                            // (and its top frames are saved here), other type 2 one per action,
                            // type 5 getActionCount() + 3, all else 3.
                            int type = this.livenessType;
                            int imageCount;
                            if (type == 2) {
                                if (isSpeedAction) {
                                    imageCount = livenessConfig.speedActionCount - 1;
                                    byte[][] actionImages = session.getTopSpeedFrameImages();
                                    for (int index = 0; index < actionImages.length; index++) {
                                        saveImageFile(actionImages[index], bizToken + "ac_" + index);
                                    }
                                } else {
                                    imageCount = livenessConfig.actions.length;
                                }
                            } else if (type != 3) {
                                if (type == 5) {
                                    imageCount = getActionCount() + 3;
                                } else {
                                    imageCount = 3;
                                }
                            } else {
                                imageCount = 3;
                            }
                            // Short lists are padded with copies of the first record: 2 records
                            // when 5 are expected gain 3 copies of record 0. An empty list is not
                            // padded.
                            int size = this.fileRecords.size();
                            if (size < imageCount && size > 0) {
                                int missing = imageCount - size;
                                for (int index = 0; index < missing; index++) {
                                    List<RecordFile> records = this.fileRecords;
                                    records.add(records.get(0));
                                }
                            }
                            // distance flash liveness
                            if (this.livenessType == 7) {
                                // The far and near mirror images come from the session and are
                                // written as files before the best image.
                                String farPath = imageDir + "/" + bizToken + "far";
                                AppUtils.writeFile(farImage, farPath);
                                RecordFile farRecord = new RecordFile(farPath, "image", "");
                                this.fileRecords.add(farRecord);
                                String nearPath = imageDir + "/" + bizToken + "near";
                                AppUtils.writeFile(bestImageData, nearPath);
                                RecordFile nearRecord = new RecordFile(nearPath, "image", "");
                                this.fileRecords.add(nearRecord);
                            }
                            // The best image is added last, after any padding, so it is not
                            // counted against imageCount.
                            String bestPath = imageDir + "/" + bizToken + "be";
                            AppUtils.writeFile(bestImageData, bestPath);
                            RecordFile bestRecord = new RecordFile(bestPath, "image", "", false);
                            this.fileRecords.add(bestRecord);
                        }
                        if (isSupportSaveVideo() && isRecordingEnabled) {
                            // Video choice: by default the flash video; in recording mode 0, type
                            // 2 uses the action video (videoRecordMode 1) or the JD video, and
                            // types 5 and 7 the all-frames video. Modes 1 and 2 use their own
                            // video when its path is set.
                            String videoPath = flashVideoPath;
                            int mode = recordingMode;
                            if (mode == 0) {
                                int type = this.livenessType;
                                if (type == 2) {
                                    if (videoRecordMode == 1) {
                                        videoPath = actionVideoPath;
                                    } else {
                                        videoPath = jdVideoPath;
                                    }
                                } else if (type != 5) {
                                    if (type == 7) {
                                        videoPath = allFramesVideoPath;
                                    }
                                } else {
                                    videoPath = allFramesVideoPath;
                                }
                            }
                            if (mode == 1 && !TextUtils.isEmpty(mode1VideoPath)) {
                                videoPath = mode1VideoPath;
                            }
                            if (recordingMode == 2 && !TextUtils.isEmpty(mode2VideoPath)) {
                                videoPath = mode2VideoPath;
                            }
                            try {
                                // When a valid video is required and missing, the run fails with
                                // result 6 without packing; isLocalDetectOk is already true, so
                                // detectFinish will not pack later either.
                                if (isVideoCheckRequired && !AppUtils.isFileValid(videoPath)) {
                                    EventTracker.project = projectName;
                                    EventReporter.report(EventTracker.Holder.instance.buildEvent("local_video_detect_fail", bizToken, this.livenessType));
                                    finishDetect(6);
                                    return;
                                }
                                this.fileRecords.add(new RecordFile(videoPath, "video", "", false));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Files are packed into filesDir/livenessFile/liveness_file.face under a
                        // type name; a type not listed gets an empty name.
                        File filesDir = appContext.getFilesDir();
                        File livenessDir = new File(filesDir, "livenessFile");
                        long currentTimeMillis = System.currentTimeMillis();
                        String typeName = "";
                        int type = this.livenessType;
                        if (type == 2) {
                            typeName = "active";
                        } else if (type == 3) {
                            typeName = "flash";
                        } else if (type == 5) {
                            typeName = "initiative_flash";
                        } else if (type == 7) {
                            typeName = "distance_flash";
                        }
                        List<RecordFile> records = this.fileRecords;
                        // On a successful pack the image files and the all-frames video are
                        // removed, plus the JD video when videoRecordMode is 2; other videos are
                        // not deleted here.
                        if (records != null && records.size() > 0) {
                            File livenessFile = AppUtils.packLivenessFile(typeName, this.fileRecords, livenessDir.getAbsolutePath(), "liveness_file.face", detectSettings.fileKey);
                            if (livenessFile != null) {
                                String absolutePath = livenessFile.getAbsolutePath();
                                localFileInfo.setFilePath(absolutePath);
                                for (RecordFile record : this.fileRecords) {
                                    if ("image".equals(record.getType())) {
                                        File imageFile = new File(record.getPath());
                                        if (imageFile.exists()) {
                                            imageFile.delete();
                                        }
                                    }
                                }
                                AppUtils.deleteFile(new File(allFramesVideoPath));
                                if (videoRecordMode == 2 && !TextUtils.isEmpty(jdVideoPath)) {
                                    new File(jdVideoPath).delete();
                                }
                                // Logs the milliseconds spent since currentTimeMillis was taken
                                // before packing.
                                LogUtil.info("RecordFinish",
                                        "\u52a0\u5bc6\u8017\u65f6\uff1a"
                                        + (System.currentTimeMillis() - currentTimeMillis));
                            }
                        }
                    }
                    finishDetect(detectResult);
                }
            }
            return;
        }
    }

    /**
     * Save types 1 and 3 keep images, 1 and 2 keep videos (next method), so type 1 keeps both;
     * neither applies without a file key.
     */
    public final boolean isSupportSaveImage() {
        int saveType = this.videoSaveType;
        return (saveType == 1 || saveType == 3) && !TextUtils.isEmpty(detectSettings.fileKey);
    }

    public final boolean isSupportSaveVideo() {
        int saveType = this.videoSaveType;
        return (saveType == 1 || saveType == 2) && !TextUtils.isEmpty(detectSettings.fileKey);
    }

    /**
     * Mode 0 turns screen recording off. Mode 2 is off only when a preview listener exists and no
     * media projection data was granted; any other mode is on.
     */
    public final boolean isScreenRecordEnabled() {
        int mode = livenessConfig.screenRecordMode;
        return mode != 0 && (mode != 2 || getPreviewListener() == null || MediaProjectionHolder.Holder.instance.projectionData != null);
    }

    /**
     * Picture mode returns images in imageBytesMap; it needs resultMode 3 and is skipped while
     * BatteryHelper reports low power.
     */
    public final boolean isPictureDetectMode() {
        return detectSettings.resultMode == 3 && !BatteryHelper.isLowPower;
    }

    /**
     * Reports a face init failure once: the callback is cleared after use, so a second call does
     * nothing, and the engine's detecting flag is reset.
     */
    public void notifyInitFailed() {
        LiveDetectEngine state = LiveDetectEngine.Holder.INSTANCE;
        FailedType type = FailedType.FACE_INIT_FAIL;
        int outsideCode = type.getOutsideCode();
        String message = type.getMessage();
        InitCallback callback = state.initCallback;
        if (callback != null) {
            callback.onInitFailed(state.bizToken, outsideCode, message);
            state.initCallback = null;
            LiveDetectEngine.isDetecting = false;
        }
    }

    /**
     * Sets up a detection for the screen: the config and settings the engine got from the
     * server, the camera holder, the sensor helper and the native session with the model from
     * modelPath (assets/facelivemodel.bin when the path is empty or unreadable). Returns false
     * when the session cannot be created or the model is refused.
     */
    public boolean init(Activity activity, PreviewListener listener, String bizToken, int livenessType,
                        LivenessConfig config, DetectSettings settings, String modelPath) {
        this.appContext = activity.getApplicationContext();
        this.previewListener = listener;
        this.previewListenerRef = new WeakReference<>(listener);
        this.bizToken = bizToken;
        this.livenessType = livenessType;
        // A null config or settings falls back to default-built objects, so later field reads need
        // no null checks.
        this.livenessConfig = config == null ? new LivenessConfig() : config;
        this.detectSettings = settings == null ? new DetectSettings() : settings;
        ErrorDispatcher.ContextRef.instance.context = appContext;
        AppContextHolder.ActivityRef.instance.context = activity;
        DisplayInfo.init(activity);
        EventReporter.reset();
        projectName = "liveness-sdk";
        LivenessConfig cfg = livenessConfig;
        videoSaveType = cfg.videoSaveType;
        isRecordingEnabled = cfg.recordingEnabled;
        recordingMode = cfg.recordingMode;
        // Any recording mode other than 0 turns off the all-frames recorder in its start and stop
        // methods.
        isModeRecordingEnabled = recordingMode != 0;
        videoRecordMode = cfg.videoRecordMode;
        moveRecordMode = cfg.moveRecordMode;
        moveFrameCount = cfg.moveFrameCount;
        isActionVideoUpload = cfg.actionVideoUpload;
        isFlashRecordEnabled = cfg.flashRecordEnabled;
        isWhiteBalanceEnabled = cfg.whiteBalanceEnabled;
        isExposureEnabled = cfg.exposureEnabled;
        checkMinValue = cfg.whiteBalanceMinValue;
        checkMaxValue = cfg.whiteBalanceMaxValue;
        minCheckFrames = cfg.whiteBalanceMinFrames;
        maxCheckFrames = cfg.whiteBalanceMaxFrames;
        isPhotoMode = cfg.photoMode;
        isSpeedAction = cfg.speedAction;
        isVideoCheckRequired = cfg.videoCheckRequired;
        pictureQuality = cfg.pictureQuality;
        maxRetryCount = cfg.uploadRetryTimes;
        verticalDetectMode = cfg.verticalDetectMode;
        mirrorDetailFlag = cfg.mirrorDetail;
        flashRepeatCount = cfg.flashRepeatCount;
        flashSequences = cfg.flashSequences;
        // The first configured sequence is used until updateFlashSequence rotates through them.
        flashColors = flashSequences != null && flashSequences.length > 0 ? flashSequences[0] : null;
        detectMode = detectSettings.resultMode;
        imageBytesMap = new HashMap<>();
        imageDir = new File(appContext.getFilesDir(), "liveness_image").getAbsolutePath();
        // A data-sync client is made only for resultMode 5 and only when the manager's callback is
        // the facade type; finishDetect casts it back to that type on a pass.
        if (detectSettings.resultMode == 5 && DetectManager.session.callback instanceof LiveDetectFacade) {
            dataSyncClient = new DataSyncClientImpl(DetectManager.session.callback);
        }
        PreviewHolder holder = new PreviewHolder();
        holder.controller = CameraDefaults.createCamera();
        holder.frameListener = this;
        holder.activityRef = new WeakReference<>(activity);
        previewHolder = holder;
        cameraRotation = CameraDefaults.rotation;
        // Recorded frames are turned back by the camera rotation, so 90 and 270 swap the sides.
        boolean swap = cameraRotation == 90 || cameraRotation == 270;
        recordWidth = swap ? holder.previewHeight : holder.previewWidth;
        recordHeight = swap ? holder.previewWidth : holder.previewHeight;
        faceInvokeHelper = new SensorReflector(appContext);
        faceInvokeHelper.init(true, false, 50);
        byte[] model = TextUtils.isEmpty(modelPath) ? null : AppUtils.readFile(new File(modelPath));
        if (model == null || model.length == 0) {
            model = AppUtils.readAsset(appContext, "facelivemodel.bin");
        }
        FaceliveLivenessType nativeType;
        if (livenessType == 2) {
            nativeType = FaceliveLivenessType.FaceliveLivenessTypeAction;
        } else if (livenessType == 5) {
            nativeType = FaceliveLivenessType.FaceliveLivenessTypeActionFlash;
        } else if (livenessType == 7) {
            nativeType = FaceliveLivenessType.FaceliveLivenessTypeDistanceFlash;
        } else {
            nativeType = FaceliveLivenessType.FaceliveLivenessTypeFlash;
        }
        session = new LiveDetectSession();
        // Most native arguments are fixed; the model bytes, bizToken, minimum face size, package
        // name and action count come from this run.
        boolean loaded = session.initialize(nativeType, 0.0, 0.0, 0, 0, 0, new int[0], false, model, null, null,
                bizToken, "", 0, 0L, 0L, 0L, 255L, 0.0F, "", cfg.faceMinSize, 0.0F, appContext.getPackageName(), 0,
                false, false, false, false, 0, 0.0F, 0, 0, false, 0, 0.0, 0, getActionCount());
        // The tracker mode, white-balance switch and occlusion setup are pushed only when the
        // session loaded; white balance is on when either white balance or exposure checking is
        // enabled.
        if (loaded) {
            session.setDetectType(FaceLivenessDetectMethod.Tracker);
            session.setWhiteBalanceEnabled(isWhiteBalanceEnabled || isExposureEnabled);
            setActionBlockConfig();
        }
        return loaded;
    }

    /**
     * Starts detection on the screen's camera surface, or restarts it after stopDetect: the
     * camera opens on the surface, the attempt's state is reset and DetectThread runs.
     * Recordings this liveness type never starts count as done at once, so detectFinish does not
     * wait for them; without an HD picture the capture counts as done too.
     */
    public void startDetect(SurfaceTexture surfaceTexture) {
        previewSurfaceTexture = surfaceTexture;
        previewHolder.controller.surfaceTexture = surfaceTexture;
        // Frames and the busy flag left from an earlier attempt are dropped so the new thread
        // starts with fresh frames.
        isProcessingFrame = false;
        frameQueue.clear();
        // Flags are cleared first and then set for the recordings this type never starts; the
        // order matters, since the reset would undo the presets.
        resetRecordFlags();
        synchronized (syncLock) {
            int type = livenessType;
            if (type != 2 && type != 5) {
                isActionRecordOk.set(true);
            }
            if (type != 5) {
                isVideoJdOk.set(true);
            }
            if (type != 7) {
                isMoveRecordOk.set(true);
            }
            if (type != 7 && type != 2) {
                isAllFramesRecordOk.set(true);
            }
            if (type == 2) {
                isRecordOk.set(true);
            }
            if (type == 1) {
                isScreenVideoOk.set(true);
            }
            if (!livenessConfig.collectPicture) {
                isCaptureOk.set(true);
            }
        }
        // prepareDetect shuffles the actions and empties the image folder before the camera
        // delivers frames.
        prepareDetect();
        lastStepReal = -1;
        detectStartTime = System.currentTimeMillis();
        session.setDetecting(true);
        if (faceInvokeHelper != null) {
            faceInvokeHelper.startCollecting();
        }
        startCamera();
        // A new thread each time, because stopDetect interrupts and drops the old one.
        DetectThread thread = new DetectThread();
        thread.isRunning = true;
        detectThread = thread;
        thread.start();
    }

    /**
     * Screen recording is required (mode 1): a recording that cannot be saved fails the run.
     */
    public boolean isScreenRecordRequired() {
        return livenessConfig.screenRecordMode == 1;
    }

    /**
     * Opens the camera through the controller with the holder's listener and camera id. If the
     * activity was collected, get() returns null and the call throws, which the catch turns into
     * false.
     */
    public boolean startCamera() {
        try {
            PreviewHolder holder = this.previewHolder;
            holder.controller.openCamera(holder.frameListener, holder.activityRef.get().getApplicationContext(), holder.cameraId);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Mode 1 keeps one recording per mirror attempt: each call after the first stops the running
     * recorder, which saves its path, then starts a fresh one and resets modeFrameCount. The lock
     * keeps recordMode1Frame from seeing a half-built recorder and is released in the finally
     * block on every path.
     */
    public final void startMode1Recording() {
        if (isModeRecordingEnabled && recordingMode == 1) {
            if (lookMirrorCount.incrementAndGet() > 1) {
                stopMode1Recording();
            }
            try {
                mode1Lock.lock();
                VideoRecorder recorder = new VideoRecorder(appContext, bizToken + "md1");
                mode1Recorder = recorder;
                modeFrameCount = 0L;
                recorder.recordMode = RecordMode.AllFrames;
                if (isEncoderEnabled) {
                    new RecordStream(recorder, new Mode1RecordListener(), recordWidth, recordHeight);
                }
                mode1Recorder.start();
                mode1Recorder.startRecording();
                return;
            } catch (IOException e) {
                return;
            } finally {
                mode1Lock.unlock();
            }
        }
    }

    /**
     * Tears the run down in order: upload timer, the safe SDK's sensor release found by
     * reflection, the native handle, sensor collection, safe data, the JD, flash, screen and
     * white-balance recorders, and the camera. onDetectReleased gets the final result last; any
     * throwable is caught so a later step's failure cannot escape to the caller.
     */
    public void releaseDetector() {
        try {
            Timer timer = timeoutTimer;
            if (timer != null) {
                timer.cancel();
            }
            Class<?> sdkClass = SafeSdkBridge.getInstance().sdkClass;
            if (sdkClass != null) {
                try {
                    sdkClass.getMethod("releaseSenso").invoke(null);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
            synchronized (detectorLock) {
                LiveDetectSession detectSession = session;
                if (detectSession != null) {
                    synchronized (LiveDetectSession.class) {
                        // The handle is zeroed after release; every native call in this class
                        // checks for 0 under the same class lock, so a second release or a late
                        // frame skips the native code.
                        if (detectSession.nativeHandle != 0L) {
                            FaceLiveDetector.getInstance().nativeRelease(detectSession.nativeHandle);
                            detectSession.nativeHandle = 0L;
                        }
                    }
                }
            }
            SensorReflector reflector = faceInvokeHelper;
            if (reflector != null) {
                reflector.stopCollecting();
            }
            if (NativeSafeDataUtil.loaded) {
                SecurityHelper.releaseSafeData(appContext);
            }
            stopJdRecording();
            stopFlashRecording();
            stopScreenRecording();
            stopWhiteBalanceRecording();
            try {
                previewHolder.controller.closeCamera();
            } catch (Exception e) {
                e.printStackTrace();
            }
            onDetectReleased(detectResult);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares one attempt: chooses and shuffles the actions, clears the file lists and action
     * tracking, rewinds the flash state and empties the image folder.
     */
    public void prepareDetect() {
        int type = this.livenessType;
        boolean collectPicture;
        int[] actions;
        if (type == 2) {
            LivenessConfig config = livenessConfig;
            collectPicture = config.collectPicture;
            actions = config.actions;
        } else {
            // Type 5 shuffles its flashActions only when more than one action applies; a single
            // action leaves actions null so the session's list is not replaced.
            if (type == 5 && (isPhotoMode ? livenessConfig.flashActionCount : 1) > 1) {
                actions = livenessConfig.flashActions;
                collectPicture = false;
            } else {
                collectPicture = false;
                actions = null;
            }
        }
        SecurityHelper.shuffleActions(actions, collectPicture);
        fileRecords.clear();
        videoRecords.clear();
        bestImageIndex = -1;
        currentStep = -1;
        lastStep = -1;
        lastAction = -1;
        lastActionIndex = -1;
        // The shuffled order is written back to config and the session, so getActions and the
        // native detector use the same order.
        if (actions != null) {
            livenessConfig.flashActions = actions;
            session.setActions(actions);
        }
        resetFlashState();
        // Every entry of the image folder whose path differs from the mode 2 video is deleted;
        // with mode2VideoPath still empty all are deleted, the folder is removed when empty, and
        // mkdir then creates it again.
        File dir = new File(imageDir);
        if (dir.exists()) {
            ArrayList<String> keepPaths = new ArrayList<>();
            keepPaths.add(mode2VideoPath);
            if (dir.exists()) {
                if (!dir.isFile()) {
                    for (File child : dir.listFiles()) {
                        for (int index = 0; index < keepPaths.size(); index++) {
                            if (!keepPaths.get(index).equals(child.getAbsolutePath())) {
                                AppUtils.deleteFile(child);
                            }
                        }
                    }
                    if (dir.listFiles().length == 0) {
                        dir.delete();
                    }
                } else {
                    dir.delete();
                }
            }
        }
        dir.mkdir();
    }

    /**
     * Sends the occlusion checks for the action types 2 and 5 to the native detector: the block
     * level and fifteen region flags from config, with one flag fixed to false. Nothing is sent
     * when the handle was released.
     */
    public final void setActionBlockConfig() {
        int type = this.livenessType;
        if (type != 2 && type != 5) {
            return;
        }
        LiveDetectSession detectSession = session;
        LivenessConfig config = livenessConfig;
        int blockLevel = config.actionBlockLevel;
        boolean leftEye = config.blockCheckLeftEye;
        boolean rightEye = config.blockCheckRightEye;
        boolean nose = config.blockCheckNose;
        boolean mouth = config.blockCheckMouth;
        boolean leftCheek = config.blockCheckLeftCheek;
        boolean rightCheek = config.blockCheckRightCheek;
        boolean forehead = config.blockCheckForehead;
        boolean chin = config.blockCheckChin;
        boolean glasses = config.blockCheckGlasses;
        boolean mask = config.blockCheckMask;
        boolean hat = config.blockCheckHat;
        boolean hand = config.blockCheckHand;
        boolean hair = config.blockCheckHair;
        boolean shadow = config.blockCheckShadow;
        boolean light = livenessConfig.blockCheckLight;
        synchronized (LiveDetectSession.class) {
            if (detectSession.nativeHandle != 0L) {
                FaceLiveDetector.getInstance()
                        .nativeSetActionBlockConfig(detectSession.nativeHandle, blockLevel, leftEye, rightEye, nose,
                        mouth, leftCheek, rightCheek, forehead, chin, glasses, mask, hat, hand, hair, shadow,
                        false, light);
            }
            return;
        }
    }

    /**
     * Uploads the white-balance payload. The check flag is -1 for a failed result, otherwise 1 or
     * 0 from the "credit_is_check" preference. A negative code or 500 is retried while
     * whiteBalanceRetryCount, tested before its increment, is below maxRetryCount: with 3 that
     * allows 3 retries, 4 attempts in all. Any other failure code reports failure at once.
     */
    public void uploadWhiteBalance(String url, int type, byte[] data, int result) {
        String s1 = "mfxtest autoUploadWhiteBalance: delta len =" + data.length;
        int creditCheck = ((Boolean) PrefsHelper.get(appContext, "credit_is_check", Boolean.FALSE)).booleanValue() ? 1 : 0;
        int checkFlag = result != 0 ? -1 : creditCheck;
        UploadManager.getInstance().upload(appContext, url, bizToken, type, data, checkFlag, detectSettings.uploadTimeout, new UploadCallback() {
            @Override
            public void onFailure(int code, byte[] response) {
                "mfxtest autoUploadWhiteBalance onFailure: response=".concat(new String(response));
                if (code >= 0 && code != 500) {
                    FaceDetecterImpl.onWhiteBalanceUploadResult(FaceDetecterImpl.this, result, false);
                    return;
                }
                FaceDetecterImpl detecter = FaceDetecterImpl.this;
                if (detecter.whiteBalanceRetryCount++ < detecter.maxRetryCount) {
                    detecter.uploadWhiteBalance(url, type, data, result);
                    return;
                }
                FaceDetecterImpl.onWhiteBalanceUploadResult(detecter, result, false);
            }

            @Override
            public void onSuccess(String response) {
                FaceDetecterImpl.onWhiteBalanceUploadResult(FaceDetecterImpl.this, result, true);
            }
        });
    }

    /**
     * Pushes one camera frame to the mode 2 recorder under mode2Lock. The frame's own timestamp is
     * kept, and notifyAll wakes the worker waiting on the same lock; frames are dropped unless the
     * worker is recording and not stopped.
     */
    public final void recordMode2Frame(FrameData frame) {
        mode2Lock.lock();
        VideoRecorder recorder = mode2Recorder;
        if (recorder != null) {
            byte[] rotated = AppUtils.rotateNv21(frame.data, getPreviewWidth(), getPreviewHeight(), (360 - cameraRotation) % 360);
            long timestamp = frame.timestamp;
            RecordWorker worker = recorder.worker;
            if (worker != null) {
                synchronized (worker.lock) {
                    System.currentTimeMillis();
                    if (worker.isRecording && !worker.isStopped) {
                        FaceDataCache.setNV21Data(worker.recordMode.ordinal(), 0, timestamp, rotated);
                        worker.frameCount++;
                        worker.lock.notifyAll();
                    }
                }
            }
        }
        mode2Lock.unlock();
    }

    /**
     * Vertical device check used only on look mirror step 4 and only when not disabled in config.
     * Mode 1 always asks the safe SDK bridge; mode 2 asks during the first 2000 ms after
     * detectStartTime, so at 1500 ms it asks and at 2500 ms it returns true; other modes return
     * true.
     */
    public static boolean isVerticalOk(FaceDetecterImpl detecter) {
        if (!detecter.livenessConfig.verticalCheckDisabled) {
            // only checked while looking at the mirror
            if (detecter.currentStep == 4) {
                int mode = detecter.verticalDetectMode;
                if (mode != 1) {
                    if (mode != 2 || System.currentTimeMillis() - detecter.detectStartTime > 2000L) {
                        return true;
                    }
                }
                return SafeSdkBridge.getInstance().isVertical(detecter.appContext);
            }
        }
        return true;
    }

    /**
     * Uploads the liveness payload with the same check flag rules as uploadWhiteBalance. A
     * negative code or 500 is retried only for upload type 1, the type finishDetect uses for a
     * pass; failed-run uploads are tried once.
     */
    public void autoUpload(String url, int type, byte[] data, int result) {
        String s1 = "mfxtest autoUpload: delta len =" + data.length;
        int creditCheck = ((Boolean) PrefsHelper.get(appContext, "credit_is_check", Boolean.FALSE)).booleanValue() ? 1 : 0;
        int checkFlag = result != 0 ? -1 : creditCheck;
        UploadManager.getInstance().upload(appContext, url, bizToken, type, data, checkFlag, detectSettings.uploadTimeout, new UploadCallback() {
            @Override
            public void onFailure(int code, byte[] response) {
                "mfxtest autoUpload onFailure: response=".concat(new String(response));
                if (code >= 0 && code != 500) {
                    FaceDetecterImpl.onLivenessUploadResult(FaceDetecterImpl.this, result, false);
                    return;
                }
                FaceDetecterImpl detecter = FaceDetecterImpl.this;
                if (detecter.uploadRetryCount++ < detecter.maxRetryCount) {
                    if (type == 1) {
                        detecter.autoUpload(url, type, data, result);
                        return;
                    }
                }
                FaceDetecterImpl.onLivenessUploadResult(detecter, result, false);
            }

            @Override
            public void onSuccess(String response) {
                FaceDetecterImpl.onLivenessUploadResult(FaceDetecterImpl.this, result, true);
            }
        });
    }

    /**
     * Builds the final payload and routes it. Failure codes are reported as events first; a pass
     * then waits for the primary video, gathers sensor data, videos, the white-balance video, the
     * event log and the HD picture, and the session computes the delta. Where the delta goes
     * depends on photo mode, resultMode and whether the run passed.
     */
    public void finishDetect(int result) {
        // Upload type 1 marks a passing run, 2 a failed one.
        int uploadType = result != 0 ? 2 : 1;
        if (result != 0) {
            if (result == 1) {
                EventTracker.project = projectName;
                EventReporter.report(EventTracker.Holder.instance.buildEvent("fail_detect:time_out", this.bizToken, this.livenessType));
            } else if (result == 5) {
                EventTracker.project = projectName;
                EventReporter.report(EventTracker.Holder.instance.buildEvent("fail_detect:scrn_video_generate_fail", this.bizToken, this.livenessType));
            } else if (result == 6) {
                EventTracker.project = projectName;
                EventReporter.report(EventTracker.Holder.instance.buildEvent("fail_detect:local_video_detect_fail", this.bizToken, this.livenessType));
            } else if (result == 8) {
                EventTracker.project = projectName;
                EventReporter.report(EventTracker.Holder.instance.buildEvent("fail_detect:scrn_video_save_fail", this.bizToken, this.livenessType));
            } else if (result == 4) {
                EventTracker.project = projectName;
                EventReporter.report(EventTracker.Holder.instance.buildEvent("fail_detect:user_cancel", this.bizToken, this.livenessType));
            } else {
                EventTracker.project = projectName;
                EventReporter.report(EventTracker.Holder.instance.buildEvent("fail_detect:action_fail", this.bizToken, this.livenessType));
            }
        }
        byte[] delta;
        try {
            byte[] flashVideo = "".getBytes();
            byte[] actionVideo = "".getBytes();
            byte[] moveVideo = "".getBytes();
            boolean videoOk;
            File flashVideoFile;
            File actionVideoFile;
            File moveVideoFile;
            // Only a passing run looks for videos: type 2 checks the action video, every other
            // type the flash video, waiting up to about 2 s.
            if (result == 0) {
                EventTracker.project = projectName;
                EventTracker tracker = EventTracker.Holder.instance;
                EventReporter.report(tracker.buildEvent("video_detect", this.bizToken, this.livenessType));
                String checkPath;
                if (this.livenessType != 2) {
                    checkPath = flashVideoPath;
                } else {
                    checkPath = actionVideoPath;
                }
                videoOk = waitForFileReady(checkPath);
                if (TextUtils.isEmpty(flashVideoPath)) {
                    flashVideoFile = null;
                } else {
                    flashVideoFile = new File(flashVideoPath);
                }
                if (TextUtils.isEmpty(actionVideoPath)) {
                    actionVideoFile = null;
                } else {
                    actionVideoFile = new File(actionVideoPath);
                }
                moveVideoFile = !TextUtils.isEmpty(moveVideoPath) ? new File(moveVideoPath) : null;
                String eventName = videoOk ? "video_detect_pass" : "video_detect_fail";
                EventTracker.project = projectName;
                EventReporter.report(tracker.buildEvent(eventName, this.bizToken, this.livenessType));
            } else {
                flashVideoFile = null;
                actionVideoFile = null;
                moveVideoFile = null;
                videoOk = false;
            }
            // Without a usable video, no action frame counts go into the result info.
            if (!videoOk) {
                actionFrameCounts.clear();
            }
            int resultCode;
            // Result codes for the info: 0 pass, 3002 timeout (result 1), 3003 any other failure.
            if (result == 0) {
                resultCode = 0;
            } else {
                resultCode = result == 1 ? 3002 : 3003;
            }
            // With native safe data loaded, the safe data is released and a USB connection,
            // checked by reflection, is added to the safe config as a CHECK_USB_CONNECT entry with
            // detail "1". A failed reflective call counts as not connected.
            if (NativeSafeDataUtil.loaded) {
                SecurityHelper.releaseSafeData(this.appContext);
                Context context = this.appContext;
                boolean usbConnected = false;
                try {
                    Class<?> monitorClass = Class.forName("com.neutralbase.safex.UsbMonitorCtrl");
                    usbConnected = (Boolean) monitorClass.getMethod("isUsbConnected", Context.class).invoke(null, context);
                } catch (Throwable e) {
                }
                if (usbConnected) {
                    SafeConfigBean config = SafeConfigHolder.config;
                    if (config != null) {
                        List<SafeConfigBean.ExecBean> exec = config.getExec();
                        SafeConfigBean.ExecBean bean = new SafeConfigBean.ExecBean();
                        bean.setName("CHECK_USB_CONNECT");
                        ArrayList<String> detail = new ArrayList<>();
                        detail.add("1");
                        bean.setDetail(detail);
                        exec.add(bean);
                    }
                }
            }
            // Sensor data is fetched by reflection; a missing method or any throwable gives an
            // empty list, and collection stops afterwards.
            ArrayList<Object> extraInfo = new ArrayList<>();
            SensorReflector reflector = faceInvokeHelper;
            if (reflector != null) {
                List<?> collected;
                try {
                    Method collectMethod = reflector.getDataMethod;
                    collected = collectMethod == null ? new ArrayList<>() : (List<?>) collectMethod.invoke(reflector.target, reflector.context);
                } catch (Throwable e) {
                    collected = new ArrayList<>();
                }
                extraInfo.addAll(collected);
                faceInvokeHelper.stopCollecting();
            }
            String resultInfo = WorkerHelper.buildResultInfo(result, resultCode, getActions(), actionFrameCounts, pictureQuality, evLight, flashColors, sequenceIndex, extraInfo);
            // Each video is read into memory and its file deleted; an unreadable file gives an
            // empty array rather than null.
            if (flashVideoFile != null) {
                flashVideo = AppUtils.readFile(flashVideoFile);
                if (flashVideo == null) {
                    flashVideo = "".getBytes();
                }
                flashVideoFile.delete();
            }
            if (actionVideoFile != null) {
                byte[] fileData = AppUtils.readFile(actionVideoFile);
                actionVideo = fileData == null ? "".getBytes() : fileData;
                actionVideoFile.delete();
            }
            if (moveVideoFile != null) {
                byte[] fileData = AppUtils.readFile(moveVideoFile);
                moveVideo = fileData == null ? "".getBytes() : fileData;
                moveVideoFile.delete();
            }
            byte[] whiteBalanceVideo = "".getBytes();
            int resultMode;
            // The white-balance video is added in photo mode or in resultMode 3 or 5; in mode 0 it
            // goes in its own upload from whiteBalanceRecordListener.
            if (isPhotoMode || (resultMode = this.detectSettings.resultMode) == 3 || resultMode == 5) {
                whiteBalanceVideo = readWhiteBalanceVideo();
            }
            String events;
            // A pass without white balance or exposure adds a pass_detect event before taking the
            // log; a pass with them outside photo mode uses the cached events, since
            // whiteBalanceRecordListener adds pass_detect for its own upload.
            if (result == 0) {
                if (!isWhiteBalanceEnabled && !isExposureEnabled) {
                    EventTracker.project = projectName;
                    EventReporter.report(EventTracker.Holder.instance.buildEvent("pass_detect", this.bizToken, this.livenessType));
                    events = EventReporter.getEvents();
                } else if (!isPhotoMode) {
                    events = EventReporter.cachedEvents;
                } else {
                    events = EventReporter.getEvents();
                }
            } else {
                events = EventReporter.getEvents();
            }
            byte[] hdImage;
            // The first queued HD picture, compressed at the configured quality, is used when
            // pictures are collected.
            if (livenessConfig.collectPicture && hdImageQueue.size() > 0) {
                byte[] picture = hdImageQueue.take();
                hdImage = AppUtils.compressImage(this.appContext, picture, livenessConfig.hdImageQuality);
            } else {
                hdImage = null;
            }
            byte[] hdImageData = hdImage == null ? "".getBytes() : hdImage;
            int type = this.livenessType;
            // Type 2 sends the action video first and no second video; other types send the flash
            // video first and the action video second.
            byte[] firstVideo = type == 2 ? actionVideo : flashVideo;
            byte[] secondVideo = type == 2 ? "".getBytes() : actionVideo;
            LiveDetectSession detectSession = session;
            boolean passed = result == 0;
            PreviewHolder holder = this.previewHolder;
            delta = detectSession.computeDelta(resultInfo, passed, videoOk, events, "", firstVideo, whiteBalanceVideo, secondVideo, moveVideo, hdImageData, holder.cameraFacing, holder.cameraOrientation);
        } catch (Exception e) {
            e.printStackTrace();
            delta = "".getBytes();
        }
        // Outside photo mode, resultMode 0 uploads for passes and failures alike; for a failure
        // onLivenessUploadResult only cancels the timer, because finishWithResult below has
        // already reported the run.
        if (!isPhotoMode) {
            DetectSettings settings = this.detectSettings;
            if (settings.resultMode == 0) {
                autoUpload(settings.uploadUrl, uploadType, delta, result);
            }
            // A failed run in resultMode 5 also syncs the encoded delta with type 2 and ignores
            // the response.
            if (result != 0) {
                // Base64.DEFAULT: the encoded string contains line breaks.
                String encoded = Base64.encodeToString(delta, Base64.DEFAULT);
                if (this.detectSettings.resultMode == 5) {
                    DataSyncClient client = dataSyncClient;
                    if (client != null) {
                        String token = this.bizToken;
                        SyncResponseCallback callback = new SyncResponseCallback() {
                            @Override
                            public void onResponse(int code, String message) {}
                        };
                        client.syncData(token, 2, encoded, callback);
                    }
                }
                finishWithResult(result, "".getBytes());
            } else {
                DetectSettings currentSettings = this.detectSettings;
                int resultMode = currentSettings.resultMode;
                if (resultMode == 0) {
                    // Timeout covers every attempt plus 10 s: with 3 retries and a 10 s upload
                    // timeout the delay is (4 * 10 + 10) * 1000 = 50000 ms.
                    long delay = ((long) (livenessConfig.uploadRetryTimes + 1) * currentSettings.uploadTimeout + 10L) * 1000L;
                    timeoutTimer = new Timer();
                    UploadTimeoutTask timeoutTask = new UploadTimeoutTask(this);
                    timeoutTimer.schedule(timeoutTask, delay);
                } else if (resultMode == 5) {
                    // resultMode 5 hands the raw delta to the facade's data-sync callback, then
                    // releases and reports a finish directly.
                    MegLiveDataSyncCallback callback = ((LiveDetectFacade) ((DataSyncClientImpl) dataSyncClient).owner.facade).dataSyncCallback;
                    if (callback != null) {
                        callback.onGetMegliveData(delta);
                    }
                    releaseDetector();
                    LiveDetectEngine.Holder.INSTANCE.notifyResult(FailedType.LIVENESS_FINISH, getLocalFileInfo(), "".getBytes(), null);
                } else {
                    finishWithResult(result, delta);
                }
            }
        } else {
            // Photo mode reports at once, with the delta only for a pass.
            finishWithResult(result, result != 0 ? "".getBytes() : delta);
        }
    }

    /**
     * Adds one flash frame to the flash video, timestamped in microseconds from nanoTime, then
     * counts it. With flashFrameCount 14, frames 1, 7 and 14 are kept as images under the keys
     * image_flash1 to image_flash3; other frames only go to the video.
     */
    public final void recordFlashFrame(byte[] data) {
        if (data != null) {
            VideoRecorder recorder = flashRecorder;
            if (recorder != null) {
                byte[] rotated = AppUtils.rotateNv21(data, getPreviewWidth(), getPreviewHeight(), (360 - cameraRotation) % 360);
                long timestamp = System.nanoTime() / 1000L;
                RecordWorker worker = recorder.worker;
                if (worker != null) {
                    synchronized (worker.lock) {
                        System.currentTimeMillis();
                        if (worker.isRecording && !worker.isStopped) {
                            FaceDataCache.setNV21Data(worker.recordMode.ordinal(), 0, timestamp, rotated);
                            worker.frameCount++;
                            worker.lock.notifyAll();
                        }
                    }
                }
            }
            int frame = flashRecordFrame + 1;
            flashRecordFrame = frame;
            int width;
            int height;
            String name;
            String key;
            // keep the first, middle and last flash frames as images
            if (frame == 1) {
                width = getPreviewWidth();
                height = getPreviewHeight();
                name = bizToken + "1";
                key = "image_flash1";
            } else {
                int totalFrames = this.flashFrameCount;
                if (frame == totalFrames / 2) {
                    width = getPreviewWidth();
                    height = getPreviewHeight();
                    name = bizToken + "2";
                    key = "image_flash2";
                } else {
                    if (frame != totalFrames) {
                        return;
                    }
                    width = getPreviewWidth();
                    height = getPreviewHeight();
                    name = bizToken + "3";
                    key = "image_flash3";
                }
            }
            saveImage(data, width, height, name, -1, key);
            return;
        }
    }

    /**
     * Caches one rotated frame for the move recorder, with moveFrameCount as the second cache
     * argument; the cached frames are handed to the recorder with addFrames when step 4 follows
     * step 3.
     */
    public final void recordMoveFrame(byte[] data) {
        if (isMoveRecordingEnabled()) {
            if (moveRecorder != null) {
                byte[] rotated = AppUtils.rotateNv21(data, getPreviewWidth(), getPreviewHeight(), (360 - cameraRotation) % 360);
                long timestamp = System.nanoTime() / 1000L;
                FaceDataCache.setNV21Data(4, moveFrameCount, timestamp, rotated);
            }
        }
    }

    /**
     * Called under the detecter's lock. A success reports the finish only when both uploads are
     * done; a failure reports DATA_UPLOAD_FAIL at once. isFinished keeps the release and report
     * from running twice.
     */
    public final void onUploadFinish(boolean success) {
        if (success) {
            if (isLivenessUploadDone && isWbUploadDone && !isFinished) {
                isFinished = true;
                releaseDetector();
                LiveDetectEngine.Holder.INSTANCE.notifyResult(FailedType.LIVENESS_FINISH, getLocalFileInfo(), "".getBytes(), null);
                return;
            }
        } else if (!isFinished) {
            isFinished = true;
            releaseDetector();
            LiveDetectEngine.Holder.INSTANCE.notifyResult(FailedType.DATA_UPLOAD_FAIL, getLocalFileInfo(), "".getBytes(), null);
        }
    }

    /**
     * Parses config.badImageTypes as a JSON array, so "[1,3]" gives {1, 3}; optInt turns
     * non-number entries into 0. Invalid JSON or an empty array sends nothing to the native
     * detector for this step.
     */
    public final void setBadImageTypes(int step) {
        LivenessConfig config = livenessConfig;
        int[] types;
        if (!TextUtils.isEmpty(config.badImageTypes)) {
            try {
                JSONArray array = new JSONArray(config.badImageTypes);
                types = new int[array.length()];
                for (int index = 0; index < array.length(); index++) {
                    types[index] = array.optInt(index);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                types = null;
            }
        } else {
            types = null;
        }
        if (types != null && types.length > 0) {
            LiveDetectSession detectSession = session;
            synchronized (LiveDetectSession.class) {
                if (detectSession.nativeHandle != 0L) {
                    FaceLiveDetector.getInstance().setBadImageTypeArray(detectSession.nativeHandle, step, types);
                }
            }
        }
    }

    /**
     * Adds a camera frame to the JD video only while a face is found; onCameraFrame calls it for
     * every frame, and any throwable is swallowed so the camera callback keeps running.
     */
    public final void recordJdFrame(FrameData frame) {
        try {
            VideoRecorder recorder = jdRecorder;
            if (recorder != null && faceFound) {
                byte[] rotated = AppUtils.rotateNv21(frame.data, getPreviewWidth(), getPreviewHeight(), (360 - cameraRotation) % 360);
                long timestamp = frame.timestamp;
                RecordWorker worker = recorder.worker;
                if (worker != null) {
                    synchronized (worker.lock) {
                        System.currentTimeMillis();
                        if (worker.isRecording && !worker.isStopped) {
                            FaceDataCache.setNV21Data(worker.recordMode.ordinal(), 0, timestamp, rotated);
                            worker.frameCount++;
                            worker.lock.notifyAll();
                        }
                        return;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies one native result: copies step, face and quality data, forwards the face rect to the
     * sensor helper, handles a step change, then does the per-frame work for the current step
     * (recording, quality hints, flash colors, action tracking).
     */
    public void handleDetectResult(DetectResult result, FrameData frame) {
        if (result != null) {
            currentStep = result.currentStep;
            faceFound = result.faceFound;
            qualityInfo = result.failedFaceQuality;
            lastStepReal = currentStep;
            SensorReflector reflector = faceInvokeHelper;
            if (reflector != null) {
                // The face rect is read from the native handle; after release the session's
                // stepCounts array is read instead. Values go to the sensor helper by reflection,
                // and errors are ignored.
                LiveDetectSession detectSession = session;
                int[] faceRect;
                synchronized (LiveDetectSession.class) {
                    if (detectSession.nativeHandle == 0L) {
                        faceRect = detectSession.stepCounts;
                    } else {
                        faceRect = FaceLiveDetector.getInstance().getFaceRect(detectSession.nativeHandle);
                    }
                }
                SensorReflector current = faceInvokeHelper;
                int left = faceRect[0];
                int top = faceRect[1];
                int right = faceRect[2];
                int bottom = faceRect[3];
                try {
                    Method rectMethod = current.setFaceRectMethod;
                    if (rectMethod != null) {
                        rectMethod.invoke(current.target, current.context, left, top, right, bottom);
                    }
                } catch (Throwable e) {}
            }
            // lastStep is updated only after handleStepChange, which compares the two to detect
            // the transition.
            handleStepChange(result, frame);
            lastStep = currentStep;
            // look mirror, white balance and finish steps record no all-frames video
            if (currentStep != 4 && currentStep != 17 && currentStep != 16) {
                int type = this.livenessType;
                if (type == 7 || type == 5) {
                    recordAllFramesFrame(frame.data);
                }
            }
            // Mirror steps 4 and 1 skip this block and reach the quality hint code at the end of
            // the method.
            int qualityError = result.qualityErrorType;
            if (currentStep != 4 && currentStep != 1) {
                // distance move or face align step
                if (currentStep == 2 || currentStep == 3) {
                    recordMoveFrame(frame.data);
                    // Move quality events are skipped when ignored in config, for codes outside 1
                    // to 18, for 14, or when the code repeats the last one.
                    if (livenessConfig.moveQualityIgnored || qualityError <= 0 || qualityError > 18 || qualityError == 14 || lastQualityError == qualityError) {
                        return;
                    }
                    lastQualityError = qualityError;
                    EventTracker.project = projectName;
                    EventReporter.report(EventTracker.Holder.instance.buildEvent("face_move:face_find", this.bizToken, this.livenessType));
                    return;
                }
                String flashColor = null;
                // Action liveness steps 5 and 7 skip to the action tracking code after this block.
                if (currentStep != 5 && currentStep != 7) {
                    if (currentStep == 10) {
                        // Codes 6 and 7 reach the listener only when checkQualityError returns
                        // false; other codes always do. Events cover codes 1 to 16 except 14, and
                        // only when the code changes.
                        if (qualityError != 6 && qualityError != 7 || !checkQualityError(qualityError, livenessConfig.qualityHintMode == 1)) {
                            getPreviewListener().onQualityError(qualityError);
                        }
                        if (qualityError > 0 && qualityError <= 16 && qualityError != 14 && lastQualityError != qualityError) {
                            lastQualityError = qualityError;
                            EventTracker.project = projectName;
                            EventReporter.report(EventTracker.Holder.instance
                                    .buildEvent("fail_buffer", this.bizToken, this.livenessType, qualityError,
                                    UUID.randomUUID().toString(), qualityInfo));
                        }
                        return;
                    }
                    if (currentStep == 17) {
                        // White-balance frames are used only after the HD picture is taken, or was
                        // never needed.
                        if (!isCaptureOk.get()) {
                            return;
                        }
                        VideoRecorder recorder = whiteBalanceRecorder;
                        if (recorder != null) {
                            byte[] rotated = AppUtils.rotateNv21(frame.data, getPreviewWidth(), getPreviewHeight(), (360 - cameraRotation) % 360);
                            long timestamp = frame.timestamp;
                            RecordWorker worker = recorder.worker;
                            if (worker != null) {
                                synchronized (worker.lock) {
                                    System.currentTimeMillis();
                                    if (worker.isRecording && !worker.isStopped) {
                                        FaceDataCache.setNV21Data(worker.recordMode.ordinal(), 0, timestamp, rotated);
                                        worker.frameCount++;
                                        worker.lock.notifyAll();
                                    }
                                }
                            }
                        }
                        // Each frame steps the camera's white balance or exposure with the frame
                        // index. Checks begin at minCheckFrames and the stage passes anyway at
                        // maxCheckFrames: with 5 and 30, frames 5 to 29 are checked and frame 30
                        // passes.
                        if (isWhiteBalanceEnabled) {
                            PreviewHolder holder = this.previewHolder;
                            int frameIndex = whiteBalanceFrameCount++;
                            holder.controller.updateWhiteBalance(frameIndex);
                            if (whiteBalanceFrameCount >= minCheckFrames) {
                                isWhiteBalancePassed = FaceDelta.checkWhite(frame.data, getPreviewWidth(), getPreviewHeight(), checkMinValue, checkMaxValue);
                            }
                        } else if (isExposureEnabled) {
                            PreviewHolder holder = this.previewHolder;
                            int frameIndex = whiteBalanceFrameCount++;
                            holder.controller.updateExposure(frameIndex);
                            if (whiteBalanceFrameCount >= minCheckFrames) {
                                isWhiteBalancePassed = FaceDelta.checkExposure(frame.data, getPreviewWidth(), getPreviewHeight(), checkMinValue, checkMaxValue);
                            }
                        }
                        if (whiteBalanceFrameCount == this.maxCheckFrames) {
                            isWhiteBalancePassed = true;
                        }
                        if (isWhiteBalancePassed) {
                            if (isWhiteBalanceEnabled) {
                                EventTracker.project = projectName;
                                EventTracker tracker = EventTracker.Holder.instance;
                                EventReporter.report(tracker.buildEvent("pass_whitebalance", this.bizToken, this.livenessType));
                                EventTracker.project = projectName;
                                EventReporter.report(tracker.buildEvent("pass_whitebalance_frame:" + whiteBalanceFrameCount, this.bizToken, this.livenessType));
                            } else if (isExposureEnabled) {
                                EventTracker.project = projectName;
                                EventTracker tracker = EventTracker.Holder.instance;
                                EventReporter.report(tracker.buildEvent("pass_exposure", this.bizToken, this.livenessType));
                                EventTracker.project = projectName;
                                EventReporter.report(tracker.buildEvent("pass_exposure_frame:" + whiteBalanceFrameCount, this.bizToken, this.livenessType));
                            }
                            // On a pass detection stops and the white-balance recorder is stopped,
                            // so its listener can set isVideoWbOk; white balance is set back to
                            // auto.
                            session.setDetecting(false);
                            stopWhiteBalanceRecording();
                            if (isWhiteBalanceEnabled) {
                                this.previewHolder.controller.setWhiteBalanceMode("auto");
                                return;
                            }
                        }
                        return;
                    }
                    if (currentStep == 12) {
                        LivenessConfig config = livenessConfig;
                        // EV detection runs only when flash colors are shown and EV detection is
                        // enabled; the camera then calls onEvCallback.
                        if (!config.showFlashColor || !config.evDetectEnabled) {
                            return;
                        }
                        this.previewHolder.controller.startEvDetect((CameraController.EvListener) this);
                        return;
                    }
                    if (currentStep == 14) {
                        if (isFlashFrame) {
                            isFlashFrame = false;
                            recordFlashFrame(frame.data);
                        }
                        PreviewListener listener = getPreviewListener();
                        float progress = result.liveProgress;
                        int totalFrames = this.flashFrameCount;
                        // Progress is scaled by flashFrameCount / (flashFrameCount - 2): with 14
                        // frames, 0.6 becomes 0.7.
                        listener.onProgress(progress * (totalFrames * 1.0F / (totalFrames - 2)));
                        // The first flash frame takes the first color; after that a new color
                        // comes only when flashIndex reaches flashRepeatCount, so with 3 repeats
                        // the color changes every third frame.
                        if (isFirstFlash) {
                            isFirstFlash = false;
                            flashColor = nextFlashColor();
                        }
                        if ((flashIndex += 1L) > 0) {
                            isFlashFrame = true;
                        } else {
                            isFlashFrame = false;
                        }
                        if (flashIndex == flashRepeatCount) {
                            flashIndex = 0L;
                            flashColor = nextFlashColor();
                        }
                        // currentFlashColor is null on frames without a change; the listener is
                        // told only about a non-null color that differs from the last one shown.
                        currentFlashColor = flashColor;
                        if (livenessConfig.showFlashColor && flashColor != null && !flashColor.equals(lastFlashColor)) {
                            getPreviewListener().onFlashColor(currentFlashColor);
                            lastFlashColor = currentFlashColor;
                        }
                        return;
                    }
                    if (currentStep == 19) {
                        getPreviewListener().onProgress(result.liveProgress);
                        return;
                    }
                    return;
                }
                // When the action index changes, the previous action has finished: its best image,
                // cached frames and a still are stored and a pass event sent, then the new action
                // is announced and an enter event sent.
                recordActionFrame(frame);
                int actionIndex = result.actionIndex;
                int action = result.actionType;
                if (actionIndex != lastActionIndex) {
                    if (lastAction != -1) {
                        updateBestImage();
                        // copyActionData returns how many cached frames it moved; the action
                        // recorder takes them and the count is kept for the result info.
                        int frameCount = FaceDataCache.copyActionData();
                        VideoRecorder recorder = this.actionRecorder;
                        if (recorder != null) {
                            recorder.addFrames(frameCount);
                        }
                        actionFrameCounts.add(Integer.valueOf(frameCount));
                        saveImage(frame.data, getPreviewWidth(), getPreviewHeight(), this.bizToken + lastActionIndex, lastAction, "");
                        EventTracker.project = projectName;
                        int passedAction = lastAction;
                        String token = this.bizToken;
                        JSONObject passEvent;
                        try {
                            passEvent = new JSONObject();
                            passEvent.put("event_id", UUID.randomUUID().toString());
                            passEvent.put("type", "track");
                            passEvent.put("project", EventTracker.project);
                            passEvent.put("time", System.currentTimeMillis());
                            passEvent.put("event", EventTracker.actionEvent("pass", passedAction));
                            JSONObject properties = new JSONObject();
                            properties.put("biz_token", token);
                            properties.put("liveness", 2);
                            properties.put("try_times", 0);
                            properties.put("index", ++EventTracker.eventIndex);
                            passEvent.put("properties", properties);
                            EventTracker.lastEvent = "pass";
                        } catch (JSONException e) {
                            e.printStackTrace();
                            passEvent = null;
                        }
                        EventReporter.report(passEvent);
                    }
                    getPreviewListener().onActionChanged(actionIndex, action);
                    EventTracker.project = projectName;
                    String token = this.bizToken;
                    JSONObject enterEvent = null;
                    try {
                        JSONObject event = new JSONObject();
                        event.put("event_id", UUID.randomUUID().toString());
                        event.put("type", "track");
                        event.put("project", EventTracker.project);
                        event.put("time", System.currentTimeMillis());
                        event.put("event", EventTracker.actionEvent("enter", action));
                        JSONObject properties = new JSONObject();
                        properties.put("biz_token", token);
                        properties.put("liveness", 2);
                        properties.put("try_times", 0);
                        properties.put("index", ++EventTracker.eventIndex);
                        event.put("properties", properties);
                        EventTracker.lastEvent = "enter";
                        enterEvent = event;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    EventReporter.report(enterEvent);
                    lastAction = action;
                    lastActionIndex = actionIndex;
                }
                return;
            }
            // Mirror steps: codes 6 and 7 go through checkQualityError, and every code reaches the
            // listener. Events cover codes 1 to 18 except 14 when the code changes; type 7 names
            // them by far (step 1) or near mirror.
            if (qualityError == 6 || qualityError == 7) {
                checkQualityError(qualityError, livenessConfig.qualityHintMode == 1);
            }
            getPreviewListener().onQualityError(qualityError);
            if (qualityError > 0 && qualityError <= 18 && qualityError != 14 && lastQualityError != qualityError) {
                lastQualityError = qualityError;
                if (isFirstMirrorError) {
                    System.currentTimeMillis();
                    isFirstMirrorError = false;
                }
                String eventName;
                if (this.livenessType == 7) {
                    eventName = currentStep == 1 ? "fail_far_mirror" : "fail_near_mirror";
                } else {
                    eventName = "fail_mirror";
                }
                EventTracker.project = projectName;
                EventReporter.report(EventTracker.Holder.instance.buildEvent(eventName, this.bizToken, this.livenessType, qualityError, UUID.randomUUID().toString(), qualityInfo, mirrorDetailFlag));
            }
        }
    }

    /**
     * Starts recording the screen through the bound media projection service when screen recording
     * applies and videos are saved; if recording is off the screen flag is set at once.
     */
    public final void startScreenRecording() {
        if (isScreenRecordEnabled() && isRecordingEnabled && isSupportSaveVideo()) {
            MediaProjectionHolder holder = MediaProjectionHolder.Holder.instance;
            ScreenRecordCallback callback = new ScreenRecordCallback(this);
            WeakReference<MediaProjectionService> serviceRef = holder.serviceRef;
            if (serviceRef != null && serviceRef.get() != null) {
                MediaProjectionService service = holder.serviceRef.get();
                service.listener = callback;
                if (service.recorderEnabled && !service.recording) {
                    DisplayMetrics metrics = service.displayMetrics;
                    int widthPixels = metrics.widthPixels;
                    int densityDpi = metrics.densityDpi;
                    int videoHeight = AppUtils.getConfig(service.getApplicationContext()).screenVideoHeight;
                    int videoWidth;
                    // Configured height with the screen's aspect: on a 1080x1920 screen a height
                    // of 999 gives width 561, then evened to 562. A configured height above the
                    // screen, or none, records at full screen size.
                    if (videoHeight != 0) {
                        int screenHeight = DisplayInfo.screenHeight;
                        if (videoHeight <= screenHeight) {
                            videoWidth = (int) (videoHeight / (screenHeight * 1.0F / DisplayInfo.screenWidth));
                        } else {
                            videoWidth = DisplayInfo.screenWidth;
                            videoHeight = DisplayInfo.screenHeight;
                        }
                    } else {
                        videoWidth = DisplayInfo.screenWidth;
                        videoHeight = DisplayInfo.screenHeight;
                    }
                    int evenWidth = videoWidth % 2 != 0 ? videoWidth + 1 : videoWidth;
                    int recordState = ScreenRecordConfig.state;
                    File filesDir = service.getFilesDir();
                    File tempDir = new File(filesDir, ".tempfiles");
                    if (!tempDir.exists()) {
                        tempDir.mkdirs();
                    }
                    String fileName = AppUtils.getRecordFileName(service);
                    String baseName = TextUtils.isEmpty(fileName) ? "" + System.currentTimeMillis() : fileName;
                    File videoFile = new File(tempDir, baseName + "sc");
                    if (videoFile.exists()) {
                        videoFile.delete();
                    }
                    // The file goes in filesDir/.tempfiles, named from the record file name or the
                    // current time plus "sc".
                    service.recordFile = !tempDir.canWrite() ? null : videoFile;
                    boolean recordAudio = SecurityHelper.hasAudioPermission(service);
                    (service.mediaRecorder = new MediaRecorder()).setVideoSource(MediaRecorder.VideoSource.SURFACE);
                    if (recordAudio) {
                        service.mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    }
                    service.mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    if (recordAudio) {
                        service.mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                    }
                    service.mediaRecorder.setOutputFile(service.recordFile.getAbsolutePath());
                    service.mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                    service.mediaRecorder.setVideoSize(evenWidth, videoHeight);
                    service.mediaRecorder.setVideoFrameRate(30);
                    // Bit rate is 5 bits per pixel per second: 562 x 999 gives 2,807,190.
                    service.mediaRecorder.setVideoEncodingBitRate(evenWidth * 5 * videoHeight);
                    service.mediaRecorder.setOnErrorListener(new RecorderErrorHandler(service));
                    try {
                        service.mediaRecorder.prepare();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Nothing can be recorded: the screen flag is set as when recording is off.
                        synchronized (syncLock) {
                            isScreenVideoOk.set(true);
                        }
                        return;
                    }
                    VirtualDisplay display = service.virtualDisplay;
                    if (display == null) {
                        // An existing virtual display is reused by pointing it at the new recorder
                        // surface.
                        service.virtualDisplay = service.mediaProjection.createVirtualDisplay("MediaRecorder", evenWidth, videoHeight, densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                                service.mediaRecorder.getSurface(), null, null);
                    } else {
                        display.setSurface(service.mediaRecorder.getSurface());
                    }
                    service.mediaRecorder.start();
                    service.recording = true;
                }
            }
            return;
        }
        synchronized (syncLock) {
            isScreenVideoOk.set(true);
        }
    }

    /**
     * Runs once per step transition. It sets detectResult, tells the listener and sensor helper,
     * reports pass or fail when liveness ends, and starts the work for the new step: thresholds,
     * recorders, images and events.
     */
    public void handleStepChange(DetectResult result, FrameData frame) {
        if (currentStep != lastStep) {
            detectResult = result.liveFailedType;
            getPreviewListener().onStepChanged(currentStep);
            int qualityError = result.qualityErrorType;
            SensorReflector reflector = faceInvokeHelper;
            if (reflector != null) {
                int step = currentStep;
                try {
                    Method stepMethod = reflector.setStepMethod;
                    if (stepMethod != null) {
                        stepMethod.invoke(reflector.target, reflector.context, step);
                    }
                } catch (Throwable e) {}
            }
            // the liveness part ends at white balance, or at finish when there is no white balance or detection failed
            if (currentStep == 17 || currentStep == 16 && (!isWhiteBalanceEnabled && !isExposureEnabled || detectResult != 0)) {
                // A pass reports the type's pass event (speed action, last action or flash) and
                // then pass_liveness with the session's quality JSON; a failure reports a fail
                // event only for type 2. The event buffer is flushed either way.
                if (detectResult == 0) {
                    int type = this.livenessType;
                    if (type == 2) {
                        if (isSpeedAction) {
                            EventTracker.project = projectName;
                            EventReporter.report(EventTracker.Holder.instance.buildEvent("pass_speedaction", this.bizToken, type));
                        } else {
                            EventTracker.project = projectName;
                            int passedAction = lastAction;
                            String token = this.bizToken;
                            JSONObject event;
                            try {
                                event = new JSONObject();
                                event.put("event_id", UUID.randomUUID().toString());
                                event.put("type", "track");
                                event.put("project", EventTracker.project);
                                event.put("time", System.currentTimeMillis());
                                event.put("event", EventTracker.actionEvent("pass", passedAction));
                                JSONObject properties = new JSONObject();
                                properties.put("biz_token", token);
                                properties.put("liveness", 2);
                                properties.put("try_times", 0);
                                properties.put("index", ++EventTracker.eventIndex);
                                event.put("properties", properties);
                                EventTracker.lastEvent = "pass";
                            } catch (JSONException e) {
                                e.printStackTrace();
                                event = null;
                            }
                            EventReporter.report(event);
                        }
                    } else if (type == 3) {
                        EventTracker.project = projectName;
                        EventReporter.report(EventTracker.Holder.instance.buildEvent("pass_flash_liveness", this.bizToken, type));
                    }
                    EventTracker.project = projectName;
                    String token = this.bizToken;
                    int currentType = this.livenessType;
                    String qualityParam = session.getPassLivenessQualityInfo();
                    JSONObject event;
                    if (!EventTracker.disabled) {
                        try {
                            event = new JSONObject();
                            event.put("type", "track");
                            event.put("project", EventTracker.project);
                            event.put("event_id", UUID.randomUUID().toString());
                            event.put("time", System.currentTimeMillis());
                            event.put("event", "pass_liveness");
                            JSONObject properties = new JSONObject();
                            properties.put("liveness", currentType);
                            properties.put("biz_token", token);
                            properties.put("try_times", 0);
                            properties.put("index", ++EventTracker.eventIndex);
                            properties.put("image_quality_param", new JSONObject(qualityParam));
                            event.put("properties", properties);
                            EventTracker.lastEvent = "pass_liveness";
                        } catch (JSONException e) {
                            e.printStackTrace();
                            event = null;
                        }
                    } else {
                        event = null;
                    }
                    EventReporter.report(event);
                } else {
                    if (this.livenessType == 2) {
                        EventTracker.project = projectName;
                        EventReporter.report(EventTracker.Holder.instance.buildEvent("fail", lastAction, this.bizToken, result.failedType, detectResult));
                    }
                }
                EventReporter.flush();
            }
            // far look mirror step
            if (currentStep == 1) {
                setFarMirrorThreshold();
                if (lastStep != -1) {
                    stopAllFramesRecording();
                    stopScreenRecording();
                    stopMoveRecording();
                    stopFlashRecording();
                    resetFlashState();
                    SensorReflector current = faceInvokeHelper;
                    if (current != null) {
                        current.clearData();
                    }
                }
                startMode1Recording();
                if (lastStep == 4) {
                    EventTracker.project = projectName;
                    EventReporter.report(EventTracker.Holder.instance.buildEvent("fail_near_mirror", this.bizToken, this.livenessType, qualityError, UUID.randomUUID().toString(), qualityInfo, mirrorDetailFlag));
                } else if (lastStep == 2) {
                    EventTracker.project = projectName;
                    EventReporter.report(EventTracker.Holder.instance.buildEvent("fail_face_move:face_loss", this.bizToken, this.livenessType));
                } else if (lastStep == 3) {
                    EventTracker.project = projectName;
                    EventReporter.report(EventTracker.Holder.instance.buildEvent("fail_face_move:face_loss", this.bizToken, this.livenessType));
                } else if (lastStep == 14) {
                    EventTracker.project = projectName;
                    EventReporter.report(EventTracker.Holder.instance
                            .buildEvent("fail_liveness", this.bizToken, this.livenessType, qualityError, UUID.randomUUID().toString(), qualityInfo, mirrorDetailFlag));
                }
                if (!EventTracker.lastEvent.equals("enter_far_mirror") && lastStepReal != currentStep) {
                    EventTracker.project = projectName;
                    EventReporter.report(EventTracker.Holder.instance.buildEvent("enter_far_mirror", this.bizToken, this.livenessType));
                }
                flashRecordFrame = 0;
                fileRecords.clear();
                videoRecords.clear();
            } else if (currentStep == 4) {
                isFirstMirrorError = true;
                lastAction = -1;
                lastActionIndex = -1;
                bestImageIndex = -1;
                if (this.livenessType == 7) {
                    LivenessConfig config = livenessConfig;
                    // The type 7 near mirror limits are set without the alignment values the other
                    // threshold sets pass.
                    session.setThreshold(0.5F, config.nearMirrorMinBrightness, config.nearMirrorMaxBrightness,
                            config.nearMirrorBrightnessRatio, 0.5F, config.nearMirrorMinBlur, config.nearMirrorMaxBlur,
                            config.nearMirrorBlurRatio, config.nearMirrorMinYaw, config.nearMirrorMaxYaw,
                            config.nearMirrorMinPitch, config.nearMirrorMaxPitch, config.nearMirrorMinRoll,
                            config.nearMirrorMaxRoll, config.nearMirrorMinEyeOpen, config.nearMirrorMaxEyeOpen, 0.99F,
                            config.nearMirrorMinMouthOpen, config.nearMirrorMaxMouthOpen,
                            config.nearMirrorCheckOcclusion, config.faceMinSize, config.checkMultyFace,
                            config.faceMultyMinSize);
                } else {
                    setMirrorThreshold();
                    startMode1Recording();
                }
                if (lastStep != -1) {
                    // On a retry, type 5 gets a new shuffled action order when it has more than
                    // one action.
                    if (this.livenessType == 5) {
                        int[] actions = livenessConfig.flashActions;
                        if (actions != null && actions.length > 1) {
                            SecurityHelper.shuffleActions(actions, false);
                            livenessConfig.flashActions = actions;
                            session.setActions(actions);
                        }
                    }
                }
                // Coming from the face move step, the last move frame and the cached move frames
                // go to the move recorder before it stops; a retry from any other step stops the
                // stage recordings instead.
                if (lastStep == 3) {
                    recordMoveFrame(frame.data);
                    if (moveRecorder != null) {
                        int frameCount = FaceDataCache.copyActionData();
                        moveRecorder.addFrames(frameCount);
                    }
                    stopMoveRecording();
                    EventTracker.project = projectName;
                    EventTracker tracker = EventTracker.Holder.instance;
                    EventReporter.report(tracker.buildEvent("pass_face_move", this.bizToken, this.livenessType));
                    EventTracker.project = projectName;
                    EventReporter.report(tracker.buildEvent("enter_near_mirror", this.bizToken, this.livenessType));
                } else if (lastStep != -1) {
                    stopFlashRecording();
                    stopScreenRecording();
                    stopActionRecording();
                    if (this.livenessType == 5) {
                        stopAllFramesRecording();
                    }
                    stopJdRecording();
                    SensorReflector current = faceInvokeHelper;
                    if (current != null) {
                        current.clearData();
                    }
                }
                if (lastStep == 12) {
                    EventTracker.project = projectName;
                    EventReporter.report(EventTracker.Holder.instance.buildEvent("fail_ev", this.bizToken, this.livenessType, qualityError, UUID.randomUUID().toString(), qualityInfo, mirrorDetailFlag));
                }
                if (lastStep != 14) {
                    if (lastStep != 19) {
                        if (lastStep == 7) {
                            EventTracker.project = projectName;
                            EventReporter.report(EventTracker.Holder.instance.buildEvent("fail", lastAction, this.bizToken, result.failedType, detectResult));
                        }
                    } else {
                        EventTracker.project = projectName;
                        EventReporter.report(EventTracker.Holder.instance
                                .buildEvent("fail_liveness", this.bizToken, this.livenessType, qualityError, UUID.randomUUID().toString(), qualityInfo, mirrorDetailFlag));
                    }
                } else {
                    EventTracker.project = projectName;
                    EventReporter.report(EventTracker.Holder.instance
                            .buildEvent("fail_liveness", this.bizToken, this.livenessType, qualityError, UUID.randomUUID().toString(), qualityInfo, mirrorDetailFlag));
                }
                if (!EventTracker.lastEvent.equals("enter_mirror") && lastStepReal != currentStep) {
                    EventTracker.project = projectName;
                    EventReporter.report(EventTracker.Holder.instance.buildEvent("enter_mirror", this.bizToken, this.livenessType));
                }
                // Each mirror entry rewinds the flash state, which also moves to the next color
                // sequence.
                resetFlashState();
                flashRecordFrame = 0;
                fileRecords.clear();
                videoRecords.clear();
            } else if (currentStep == 2) {
                EventTracker.project = projectName;
                EventTracker tracker = EventTracker.Holder.instance;
                EventReporter.report(tracker.buildEvent("pass_far_mirror", this.bizToken, this.livenessType));
                EventTracker.project = projectName;
                EventReporter.report(tracker.buildEvent("enter_face_move", this.bizToken, this.livenessType));
                startAllFramesRecording();
                startScreenRecording();
                if (!isMoveRecordingEnabled()) {
                    isMoveRecordOk.set(true);
                } else {
                    LogUtil.info("FaceDetecterImpl", "==startMoveRecording...");
                    try {
                        VideoRecorder recorder = new VideoRecorder(appContext, this.bizToken + "mo");
                        moveRecorder = recorder;
                        recorder.recordMode = RecordMode.Batch;
                        if (isEncoderEnabled) {
                            new RecordStream(recorder, moveRecordListener, recordWidth, recordHeight);
                        }
                        moveRecorder.start();
                        moveRecorder.startRecording();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (currentStep == 6) {
                // With audio played before liveness, the screen and all-frames recordings start at
                // the hint step instead of at step 7.
                if (audioPlayDuration > 0.0) {
                    startScreenRecording();
                    startAllFramesRecording();
                }
                EventTracker.project = projectName;
                EventTracker tracker = EventTracker.Holder.instance;
                EventReporter.report(tracker.buildEvent("pass_mirror", this.bizToken, this.livenessType, session.getPassMirrorQualityInfo()));
                EventTracker.project = projectName;
                EventReporter.report(tracker.buildEvent("enter_hint", this.bizToken, this.livenessType));
            } else if (currentStep == 7) {
                if (lastStep == 4) {
                    EventTracker.project = projectName;
                    String token = this.bizToken;
                    int type = this.livenessType;
                    String qualityParam = session.getPassMirrorQualityInfo();
                    JSONObject event;
                    if (!EventTracker.disabled) {
                        try {
                            event = new JSONObject();
                            event.put("type", "track");
                            event.put("project", EventTracker.project);
                            event.put("event_id", UUID.randomUUID().toString());
                            event.put("time", System.currentTimeMillis());
                            event.put("event", "pass_mirror");
                            JSONObject properties = new JSONObject();
                            properties.put("liveness", type);
                            properties.put("biz_token", token);
                            properties.put("try_times", 0);
                            properties.put("index", ++EventTracker.eventIndex);
                            properties.put("image_quality_param", new JSONObject(qualityParam));
                            event.put("properties", properties);
                            EventTracker.lastEvent = "pass_mirror";
                        } catch (JSONException e) {
                            e.printStackTrace();
                            event = null;
                        }
                    } else {
                        event = null;
                    }
                    EventReporter.report(event);
                } else if (lastStep == 6) {
                    EventTracker.project = projectName;
                    EventReporter.report(EventTracker.Holder.instance.buildEvent("pass_hint", this.bizToken, this.livenessType));
                }
                EventTracker.project = projectName;
                EventReporter.report(EventTracker.Holder.instance.buildEvent("enter_liveness", this.bizToken, this.livenessType));
                setLivenessThreshold();
                startActionRecording();
                if (audioPlayDuration == 0.0) {
                    startScreenRecording();
                    startAllFramesRecording();
                }
            } else if (currentStep != 9) {
                // Step 10 is the buffer: looser limits with a fixed 0.37 value. Coming from step 7
                // or 9 the last action is closed: its pass event, frame, still, best image and
                // cached frames are stored and the action recorder stops.
                if (currentStep == 10) {
                    LivenessConfig config = livenessConfig;
                    session.setThreshold(0.5F, config.bufferMinBrightness, config.bufferMaxBrightness,
                            config.bufferBrightnessRatio, 0.37F, config.bufferMinBlur, config.bufferMaxBlur,
                            config.bufferBlurRatio, config.bufferMinYaw, config.bufferMaxYaw, config.bufferMinPitch,
                            config.bufferMaxPitch, config.bufferMinRoll, config.bufferMaxRoll,
                            config.bufferMinEyeOpen, config.bufferMaxEyeOpen, 0.99F, config.bufferMinMouthOpen,
                            config.bufferMaxMouthOpen, config.checkOcclusion, config.faceMinSize,
                            config.checkMultyFace, config.faceMultyMinSize);
                    if (lastStep != 7 && lastStep != 9) {
                        if (lastStep == 12) {
                            EventTracker.project = projectName;
                            EventReporter.report(EventTracker.Holder.instance
                                    .buildEvent("fail_ev", this.bizToken, this.livenessType, qualityError,
                                    UUID.randomUUID().toString(), qualityInfo));
                        }
                    } else {
                        EventTracker.project = projectName;
                        int passedAction = lastAction;
                        String token = this.bizToken;
                        JSONObject event;
                        try {
                            event = new JSONObject();
                            event.put("event_id", UUID.randomUUID().toString());
                            event.put("type", "track");
                            event.put("project", EventTracker.project);
                            event.put("time", System.currentTimeMillis());
                            event.put("event", EventTracker.actionEvent("pass", passedAction));
                            JSONObject properties = new JSONObject();
                            properties.put("biz_token", token);
                            properties.put("liveness", 2);
                            properties.put("try_times", 0);
                            properties.put("index", ++EventTracker.eventIndex);
                            event.put("properties", properties);
                            EventTracker.lastEvent = "pass";
                        } catch (JSONException e) {
                            e.printStackTrace();
                            event = null;
                        }
                        EventReporter.report(event);
                        recordActionFrame(frame);
                        saveImage(frame.data, getPreviewWidth(), getPreviewHeight(), this.bizToken + "ac" + lastActionIndex, lastAction, "");
                        updateBestImage();
                        int frameCount = FaceDataCache.copyActionData();
                        VideoRecorder recorder = this.actionRecorder;
                        if (recorder != null) {
                            recorder.addFrames(frameCount);
                        }
                        actionFrameCounts.add(Integer.valueOf(frameCount));
                        stopActionRecording();
                    }
                    EventTracker.project = projectName;
                    EventReporter.report(EventTracker.Holder.instance.buildEvent("enter_buffer", this.bizToken, this.livenessType));
                } else if (currentStep == 17) {
                    // Step 17 ends liveness when white balance follows. A pass records the final
                    // frame, stops every recording, then takes the HD picture or starts the
                    // white-balance recording; a failure marks the white balance and capture done
                    // so detectFinish is not left waiting.
                    detectResult = result.liveFailedType;
                    if (detectResult == 0) {
                        if (this.livenessType == 2) {
                            recordActionFrame(frame);
                            saveImage(frame.data, getPreviewWidth(), getPreviewHeight(), this.bizToken + lastActionIndex, lastAction, "");
                            if (this.actionRecorder != null) {
                                int frameCount = FaceDataCache.copyActionData();
                                this.actionRecorder.addFrames(frameCount);
                                actionFrameCounts.add(Integer.valueOf(frameCount));
                            }
                        } else {
                            recordFlashFrame(frame.data);
                            recordAllFramesFrame(frame.data);
                        }
                        stopAllRecordings();
                        if (livenessConfig.collectPicture) {
                            EventTracker.project = projectName;
                            EventReporter.report(EventTracker.Holder.instance.buildEvent("enter_hd_image", this.bizToken, this.livenessType));
                            previewHolder.controller.takePicture((CameraController.HdImageListener) this);
                        } else {
                            if (isWhiteBalanceEnabled) {
                                EventTracker.project = projectName;
                                EventReporter.report(EventTracker.Holder.instance.buildEvent("enter_whitebalance", this.bizToken, this.livenessType));
                            } else if (isExposureEnabled) {
                                EventTracker.project = projectName;
                                EventReporter.report(EventTracker.Holder.instance.buildEvent("enter_exposure", this.bizToken, this.livenessType));
                            }
                            startWhiteBalanceRecording();
                        }
                    } else {
                        session.setDetecting(false);
                        isWbUploadDone = true;
                        synchronized (syncLock) {
                            isVideoWbOk.set(true);
                            isCaptureOk.set(true);
                        }
                    }
                } else if (currentStep == 5) {
                    // Step 5 begins action flash liveness: cached frames and earlier counts are
                    // cleared before the JD, action and screen recordings start.
                    EventTracker.project = projectName;
                    EventTracker tracker = EventTracker.Holder.instance;
                    EventReporter.report(tracker.buildEvent("pass_mirror", this.bizToken, this.livenessType, session.getPassMirrorQualityInfo()));
                    EventTracker.project = projectName;
                    EventReporter.report(tracker.buildEvent("enter_liveness", this.bizToken, this.livenessType));
                    FaceDataCache.clearNV21CacheSize(4);
                    actionFrameCounts.clear();
                    setLivenessThreshold();
                    startJdRecording();
                    startActionRecording();
                    startScreenRecording();
                } else if (currentStep == 19) {
                    EventTracker.project = projectName;
                    EventTracker tracker = EventTracker.Holder.instance;
                    EventReporter.report(tracker.buildEvent("pass_mirror", this.bizToken, this.livenessType, session.getPassMirrorQualityInfo()));
                    EventTracker.project = projectName;
                    EventReporter.report(tracker.buildEvent("enter_liveness", this.bizToken, this.livenessType));
                    EventTracker.project = projectName;
                    EventReporter.report(tracker.buildEvent("enter_speedaction", this.bizToken, this.livenessType));
                    startScreenRecording();
                } else if (currentStep == 8) {
                    // Step 8 reports a failed action with its failure type and index.
                    if (this.livenessType == 2) {
                        EventTracker.project = projectName;
                        EventReporter.report(EventTracker.Holder.instance.buildEvent("fail", lastAction, this.bizToken, result.failedType, detectResult));
                    }
                    getPreviewListener().onActionFailed(result.failedType, result.actionIndex);
                } else if (currentStep == 12) {
                    // Step 12 begins the EV stage; the pass event reported depends on the type,
                    // and the progress is reset to 0.
                    int type = this.livenessType;
                    JSONObject event;
                    if (type == 3) {
                        EventTracker.project = projectName;
                        String token = this.bizToken;
                        String qualityParam = session.getPassMirrorQualityInfo();
                        if (!EventTracker.disabled) {
                            try {
                                event = new JSONObject();
                                event.put("type", "track");
                                event.put("project", EventTracker.project);
                                event.put("event_id", UUID.randomUUID().toString());
                                event.put("time", System.currentTimeMillis());
                                event.put("event", "pass_mirror");
                                JSONObject properties = new JSONObject();
                                properties.put("liveness", type);
                                properties.put("biz_token", token);
                                properties.put("try_times", 0);
                                properties.put("index", ++EventTracker.eventIndex);
                                properties.put("image_quality_param",
                                        new JSONObject(qualityParam));
                                event.put("properties", properties);
                                EventTracker.lastEvent = "pass_mirror";
                            } catch (JSONException e) {
                                e.printStackTrace();
                                event = null;
                            }
                        } else {
                            event = null;
                        }
                        EventReporter.report(event);
                    } else if (type == 5) {
                        EventTracker.project = projectName;
                        String token = this.bizToken;
                        String qualityParam = session.getPassMirrorQualityInfo();
                        if (!EventTracker.disabled) {
                            try {
                                event = new JSONObject();
                                event.put("type", "track");
                                event.put("project", EventTracker.project);
                                event.put("event_id",
                                        UUID.randomUUID().toString());
                                event.put("time", System.currentTimeMillis());
                                event.put("event", "pass_buffer");
                                JSONObject properties = new JSONObject();
                                properties.put("liveness", type);
                                properties.put("biz_token", token);
                                properties.put("try_times", 0);
                                properties.put("index", ++EventTracker.eventIndex);
                                properties.put("image_quality_param",
                                        new JSONObject(qualityParam));
                                event.put("properties", properties);
                                EventTracker.lastEvent = "pass_buffer";
                            } catch (JSONException e) {
                                e.printStackTrace();
                                event = null;
                            }
                        } else {
                            event = null;
                        }
                        EventReporter.report(event);
                    } else if (type == 7) {
                        EventTracker.project = projectName;
                        String token = this.bizToken;
                        String qualityParam = session.getPassMirrorQualityInfo();
                        if (!EventTracker.disabled) {
                            try {
                                event = new JSONObject();
                                event.put("type", "track");
                                event.put("project", EventTracker.project);
                                event.put("event_id",
                                        UUID.randomUUID().toString());
                                event.put("time", System.currentTimeMillis());
                                event.put("event", "pass_near_mirror");
                                JSONObject properties = new JSONObject();
                                properties.put("liveness", type);
                                properties.put("biz_token", token);
                                properties.put("try_times", 0);
                                properties.put("index", ++EventTracker.eventIndex);
                                properties.put("image_quality_param",
                                        new JSONObject(qualityParam));
                                event.put("properties", properties);
                                EventTracker.lastEvent = "pass_near_mirror";
                            } catch (JSONException e) {
                                e.printStackTrace();
                                event = null;
                            }
                        } else {
                            event = null;
                        }
                        EventReporter.report(event);
                    }
                    EventTracker.project = projectName;
                    EventReporter.report(EventTracker.Holder.instance.buildEvent("enter_ev", this.bizToken, this.livenessType));
                    getPreviewListener().onProgress(0.0F);
                } else if (currentStep == 14) {
                    // Step 14 begins flash liveness: type 7 uses its distance flash limits, others
                    // the liveness limits; the flash recording starts, and for type 3 the screen
                    // recording too.
                    if (lastStep == 12) {
                        EventTracker.project = projectName;
                        EventTracker tracker = EventTracker.Holder.instance;
                        EventReporter.report(tracker.buildEvent("pass_ev", this.bizToken, this.livenessType));
                        int type = this.livenessType;
                        if (type == 3) {
                            EventTracker.project = projectName;
                            EventReporter.report(tracker.buildEvent("enter_liveness", this.bizToken, type));
                        }
                        EventTracker.project = projectName;
                        EventReporter.report(tracker.buildEvent("enter_flash_liveness", this.bizToken, this.livenessType));
                    }
                    if (this.livenessType == 7) {
                        LivenessConfig config = livenessConfig;
                        session.setThreshold(0.5F, config.distanceFlashMinBrightness, config.distanceFlashMaxBrightness,
                                config.distanceFlashBrightnessRatio, 0.5F, config.distanceFlashMinBlur,
                                config.distanceFlashMaxBlur, config.distanceFlashBlurRatio, config.distanceFlashMinYaw,
                                config.distanceFlashMaxYaw, config.distanceFlashMinPitch, config.distanceFlashMaxPitch,
                                config.distanceFlashMinRoll, config.distanceFlashMaxRoll,
                                config.distanceFlashMinEyeOpen, config.distanceFlashMaxEyeOpen, 0.99F,
                                config.distanceFlashMinMouthOpen, config.distanceFlashMaxMouthOpen,
                                config.checkOcclusion, config.faceMinSize, config.checkMultyFace,
                                config.faceMultyMinSize);
                    } else {
                        setLivenessThreshold();
                    }
                    startFlashRecording();
                    if (this.livenessType == 3) {
                        startScreenRecording();
                    }
                } else if (currentStep == 13) {
                    getPreviewListener().onProgress(0.0F);
                    EventTracker.project = projectName;
                    EventReporter.report(EventTracker.Holder.instance.buildEvent("ev_too_high", this.bizToken, this.livenessType));
                } else if (currentStep == 16) {
                    // Step 16 finishes detection and stops the thread first. A pass without white
                    // balance or exposure takes the HD picture, marks the white balance done,
                    // records the final frames and stops every recording; a failure marks the
                    // capture done and finishes at once.
                    detectResult = result.liveFailedType;
                    stopDetect();
                    if (detectResult == 0) {
                        if (livenessConfig.collectPicture && !isWhiteBalanceEnabled && !isExposureEnabled) {
                            EventTracker.project = projectName;
                            EventReporter.report(EventTracker.Holder.instance
                                    .buildEvent("enter_hd_image", this.bizToken, this.livenessType));
                            previewHolder.controller.takePicture((CameraController.HdImageListener) this);
                        }
                        if (!isWhiteBalanceEnabled && !isExposureEnabled) {
                            isWbUploadDone = true;
                            synchronized (syncLock) {
                                isVideoWbOk.set(true);
                            }
                            if (detectResult != 0) {
                                synchronized (syncLock) {
                                    isCaptureOk.set(true);
                                }
                            }
                            if (this.livenessType == 2) {
                                recordActionFrame(frame);
                                if (!isSpeedAction) {
                                    saveImage(frame.data, getPreviewWidth(), getPreviewHeight(), this.bizToken + lastActionIndex, lastAction, "");
                                }
                                if (this.actionRecorder != null) {
                                    int frameCount = FaceDataCache.copyActionData();
                                    this.actionRecorder.addFrames(frameCount);
                                    actionFrameCounts.add(Integer.valueOf(frameCount));
                                }
                            } else {
                                recordFlashFrame(frame.data);
                                recordAllFramesFrame(frame.data);
                            }
                            stopAllRecordings();
                        }
                    }
                    if (detectResult != 0) {
                        synchronized (syncLock) {
                            isCaptureOk.set(true);
                        }
                        finishDetect(detectResult);
                    }
                }
            }
        }
    }

    /**
     * Returns params with only the liveness type filled in.
     */
    public final DetectParams buildDetectParams(LivenessConfig config) {
        DetectParams params = new DetectParams();
        params.livenessType = FaceLivenessTypeE.valueOf(livenessType);
        float farMirrorMaxRoll = config.farMirrorMaxRoll;
        FaceLivenessVerticalDetectMode mode = FaceLivenessVerticalDetectMode.values()[verticalDetectMode];
        return params;
    }

    /**
     * Maps the result code to the reported type: 1 timeout, 0 finish, 4 cancel, 5, 6 and 8
     * recording failures; for type 5, 2 and 10 are action errors; anything else is a plain
     * failure. In picture mode the best, mirror, near and far images are added before release,
     * since release frees the native handle they come from.
     */
    public final void finishWithResult(int result, byte[] data) {
        FailedType type = FailedType.LIVENESS_FAILURE;
        if (result == 1) {
            type = FailedType.LIVENESS_TIME_OUT;
        } else if (result == 0) {
            type = FailedType.LIVENESS_FINISH;
        } else if (result == 4) {
            type = FailedType.USER_CANCEL;
        } else if (result == 5) {
            type = FailedType.SCRN_RECORD_FAIL;
        } else if (result == 6) {
            type = FailedType.VIDEO_RECORD_FAIL;
        } else if (result == 8) {
            type = FailedType.VIDEO_SAVE_FAIL;
        } else if (this.livenessType == 5) {
            if (result == 2) {
                type = FailedType.ACTIVE_FLASH_ACTION_ERROR;
            } else if (result == 10) {
                type = FailedType.ACTIVE_FLASH_ACTION_TIMEOUT;
            }
        }
        if (isPictureDetectMode()) {
            LiveDetectSession detectSession = session;
            if (detectSession != null) {
                byte[] bestImage = detectSession.getBestImage();
                if (bestImage != null) {
                    imageBytesMap.put("image_best", bestImage);
                }
            }
        }
        boolean pictureMode = isPictureDetectMode();
        byte[] farImage = null;
        if (pictureMode) {
            if (this.livenessType == 2) {
                LiveDetectSession detectSession = session;
                byte[] mirrorImage;
                if (detectSession == null) {
                    mirrorImage = null;
                } else {
                    synchronized (LiveDetectSession.class) {
                        if (detectSession.nativeHandle == 0L) {
                            mirrorImage = null;
                        } else {
                            mirrorImage = FaceLiveDetector.getInstance().getActionLookMirrorBest(detectSession.nativeHandle);
                        }
                    }
                }
                if (mirrorImage != null) {
                    imageBytesMap.put("image_mirror", mirrorImage);
                }
            }
        }
        if (isPictureDetectMode()) {
            if (this.livenessType == 7) {
                LiveDetectSession nearSession = session;
                byte[] nearImage;
                if (nearSession == null) {
                    nearImage = null;
                } else {
                    nearImage = nearSession.getBestImage();
                }
                LiveDetectSession farSession = session;
                if (farSession != null) {
                    farImage = farSession.getFarMirrorImage();
                }
                if (nearImage != null) {
                    imageBytesMap.put("image_near_mirror", nearImage);
                }
                if (farImage != null) {
                    imageBytesMap.put("image_far_mirror", farImage);
                }
            }
        }
        releaseDetector();
        LiveDetectEngine.Holder.INSTANCE.notifyResult(type, getLocalFileInfo(), data, imageBytesMap);
    }

    /**
     * On the first frame the FRAME_STACK property is collected once and added to the safe config
     * when it yields values. Each frame then goes to the JD recorder and the active mode recorder;
     * errors are swallowed so the camera keeps delivering.
     */
    public void onCameraFrame(FrameData frame, Camera camera) {
        if (!isSafeConfigLoaded.get()) {
            SafeConfigBean.PropertyBean property = SafeConfigHolder.frameStackProperty;
            if (property != null) {
                List<String> values = SafeSdkBridge.getInstance().collectProperty(appContext, "FRAME_STACK", property.getDetail());
                if (values != null && !values.isEmpty()) {
                    SafeConfigBean config = SafeConfigHolder.config;
                    ArrayList<SafeConfigBean.PropertyBean> properties = new ArrayList<>();
                    properties.add(property);
                    config.appendProperty(properties);
                }
            }
            isSafeConfigLoaded.set(true);
        }
        try {
            recordJdFrame(frame);
            if (recordingMode == 1) {
                recordMode1Frame(frame);
            }
            if (recordingMode == 2) {
                recordMode2Frame(frame);
                return;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The HD picture is queued for finishDetect, and the white-balance or exposure stage starts if
     * enabled. The capture flag is then set and detectFinish called; syncLock is reentrant, so
     * detectFinish can take it again inside this block.
     */
    public void onHdImageCaptured(byte[] image) {
        EventTracker.project = projectName;
        EventTracker tracker = EventTracker.Holder.instance;
        EventReporter.report(tracker.buildEvent("pass_hd_image", bizToken, livenessType));
        if (isWhiteBalanceEnabled) {
            EventTracker.project = projectName;
            EventReporter.report(tracker.buildEvent("enter_whitebalance", bizToken, livenessType));
            startWhiteBalanceRecording();
        } else if (isExposureEnabled) {
            EventTracker.project = projectName;
            EventReporter.report(tracker.buildEvent("enter_exposure", bizToken, livenessType));
            startWhiteBalanceRecording();
        }
        hdImageQueue.offer(image);
        synchronized (syncLock) {
            isCaptureOk.set(true);
            detectFinish();
            return;
        }
    }

    /**
     * An infinite EV becomes 0; a negative value is reported as an EV failure event. The stored
     * value is passed to processFrame with each frame.
     */
    public void onEvCallback(double ev) {
        if ((evLight = (float) ev) == Float.POSITIVE_INFINITY) {
            try {
                evLight = 0.0F;
            } catch (Throwable e) {
                e.printStackTrace();
                evLight = 0.0F;
            }
        }
        if (evLight < 0.0F) {
            EventTracker.project = projectName;
            EventReporter.report(EventTracker.Holder.instance.buildEvent("fail_ev:" + EventTracker.evFailReasons[1], bizToken, livenessType));
        }
        LogUtil.debug("onEVCallback", "evLight:" + evLight);
    }

    /**
     * Caches a rotated action frame for the action recorder; type 5 always caches, other types
     * only when action video upload is on and a recorder exists.
     */
    public final void recordActionFrame(FrameData frame) {
        if (!isActionVideoUpload || actionRecorder == null) {
            if (this.livenessType != 5) {
                return;
            }
        }
        byte[] rotated = AppUtils.rotateNv21(frame.data, getPreviewWidth(), getPreviewHeight(), (360 - cameraRotation) % 360);
        long timestamp = System.nanoTime() / 1000L;
        FaceDataCache.setNV21Data(4, actionFrameIndex, timestamp, rotated);
    }

    /**
     * Writes raw bytes, such as a speed action frame, into the image folder and adds them to the
     * packed files; null data is skipped.
     */
    public final void saveImageFile(byte[] data, String name) {
        if (data == null) {
            return;
        }
        String path = imageDir + "/" + name;
        AppUtils.writeFile(data, path);
        RecordFile record = new RecordFile(path, "image", "", false);
        fileRecords.add(record);
    }

    /**
     * Saves a frame as a JPEG when images are kept or picture mode is on. The action code sets the
     * file's action name and its map key: 1 blink, 2 mouth, 3 shake, 4 nod. Kept images join
     * fileRecords; in picture mode the bytes also go into imageBytesMap, and the file is deleted
     * when only picture mode applies.
     */
    public final void saveImage(byte[] data, int width, int height, String name, int action, String key) {
        if (isSupportSaveImage() || isPictureDetectMode()) {
            String imagePath = imageDir + "/" + name;
            LogUtil.info("recordFinish", "saveImage :" + imagePath);
            String actionName;
            if (action == 1) {
                actionName = "blink";
                key = "image_blink";
            } else if (action == 2) {
                actionName = "open_mouth";
                key = "image_mouth";
            } else if (action == 3) {
                actionName = "shake";
                key = "image_shake";
            } else if (action == 4) {
                actionName = "nod";
                key = "image_nod";
            } else {
                actionName = "";
            }
            int rotation = (360 - cameraRotation) % 360;
            byte[] rotated = AppUtils.rotateNv21(data, width, height, rotation);
            // Rotating by 90 or 270 swaps the sides: a 640x480 preview becomes a 480x640 JPEG.
            if (rotation == 90 || rotation == 270) {
                PreviewHolder holder = this.previewHolder;
                width = holder.previewHeight;
                height = holder.previewWidth;
            }
            // Null strides let YuvImage derive them from the width.
            // JPEG quality is 100.
            YuvImage image = new YuvImage(rotated, ImageFormat.NV21, width, height, null);
            try {
                try (FileOutputStream output = new FileOutputStream(imagePath)) {
                    image.compressToJpeg(new Rect(0, 0, width, height), 100, output);
                }
                RecordFile record = new RecordFile(imagePath, "image", actionName, false);
                if (isSupportSaveImage() && isPictureDetectMode()) {
                    fileRecords.add(record);
                    byte[] imageBytes = AppUtils.readFile(new File(imagePath));
                    imageBytesMap.put(key, imageBytes);
                    return;
                }
                if (isSupportSaveImage()) {
                    fileRecords.add(record);
                    return;
                }
                if (isPictureDetectMode()) {
                    File file = new File(imagePath);
                    byte[] imageBytes = AppUtils.readFile(file);
                    imageBytesMap.put(key, imageBytes);
                    AppUtils.deleteFile(file);
                }
            } catch (IOException e) {}
        }
    }

    /**
     * Adds one frame to the all-frames video, timestamped in microseconds from nanoTime.
     */
    public final void recordAllFramesFrame(byte[] data) {
        if (data != null) {
            VideoRecorder recorder = allFramesRecorder;
            if (recorder != null) {
                byte[] rotated = AppUtils.rotateNv21(data, getPreviewWidth(), getPreviewHeight(), (360 - cameraRotation) % 360);
                long timestamp = System.nanoTime() / 1000L;
                RecordWorker worker = recorder.worker;
                if (worker != null) {
                    synchronized (worker.lock) {
                        System.currentTimeMillis();
                        if (worker.isRecording && !worker.isStopped) {
                            FaceDataCache.setNV21Data(worker.recordMode.ordinal(), 0, timestamp, rotated);
                            worker.frameCount++;
                            worker.lock.notifyAll();
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * modeFrameCount counts every frame offered while a mode 1 recorder exists, even frames the
     * worker drops.
     */
    public final void recordMode1Frame(FrameData frame) {
        mode1Lock.lock();
        VideoRecorder recorder = this.mode1Recorder;
        if (recorder != null) {
            byte[] rotated = AppUtils.rotateNv21(frame.data, getPreviewWidth(), getPreviewHeight(), (360 - cameraRotation) % 360);
            long timestamp = frame.timestamp;
            RecordWorker worker = recorder.worker;
            if (worker != null) {
                synchronized (worker.lock) {
                    System.currentTimeMillis();
                    if (worker.isRecording && !worker.isStopped) {
                        FaceDataCache.setNV21Data(worker.recordMode.ordinal(), 0, timestamp, rotated);
                        worker.frameCount++;
                        worker.lock.notifyAll();
                    }
                }
            }
            modeFrameCount += 1L;
        }
        mode1Lock.unlock();
    }

    /**
     * Sets defaults for the fields not initialised at declaration and builds the recorder
     * listeners. Each listener reacts only to a released RecordStream and sets its done flag under
     * syncLock before calling detectFinish.
     */
    public FaceDetecterImpl() {
        Executors.newSingleThreadExecutor();
        isVideoCheckRequired = false;
        isSpeedAction = false;
        pictureQuality = 0;
        modeFrameCount = 0L;
        isProcessingFrame = false;
        bestImageIndex = -1;
        bestImageBytes = null;
        flashRecordFrame = 0;
        syncLock = new Object();
        frameLock = new Object();
        isEncoderEnabled = true;
        flashVideoPath = "";
        whiteBalanceVideoPath = "";
        exposureVideoPath = "";
        jdVideoPath = "";
        actionVideoPath = "";
        moveVideoPath = "";
        allFramesVideoPath = "";
        mode1VideoPath = "";
        mode2VideoPath = "";
        isRecordOk = new AtomicBoolean(false);
        isActionRecordOk = new AtomicBoolean(false);
        isAllFramesRecordOk = new AtomicBoolean(false);
        isMode1RecordOk = new AtomicBoolean(false);
        isMode2RecordOk = new AtomicBoolean(false);
        mode1Lock = new ReentrantLock();
        mode2Lock = new ReentrantLock();
        flashRecordListener = new RecordWorker.RecordListener() {
            @Override
            public void onReleased(RecordWorker worker) {
                if (worker instanceof RecordStream) {
                    // The flash video counts as done only when released at finish (16) or white
                    // balance (17); a release on a retry leaves the flag unset. video_generate is
                    // reported once: at 16 without white balance or exposure, at 17 with them, and
                    // only on a pass.
                    if (FaceDetecterImpl.this.currentStep != 16) {
                        if (FaceDetecterImpl.this.currentStep != 17) {
                            return;
                        }
                    }
                    FaceDetecterImpl detecter = FaceDetecterImpl.this;
                    if (!detecter.isWhiteBalanceEnabled && !detecter.isExposureEnabled) {
                        if (detecter.currentStep == 16) {
                            if (FaceDetecterImpl.this.detectResult == 0) {
                                FaceDetecterImpl current = FaceDetecterImpl.this;
                                EventTracker.project = current.projectName;
                                EventReporter.report(EventTracker.Holder.instance.buildEvent("video_generate", current.bizToken, current.livenessType));
                            }
                        }
                    } else {
                        if (detecter.currentStep == 17) {
                            if (FaceDetecterImpl.this.detectResult == 0) {
                                FaceDetecterImpl current = FaceDetecterImpl.this;
                                EventTracker.project = current.projectName;
                                EventReporter.report(EventTracker.Holder.instance.buildEvent("video_generate", current.bizToken, current.livenessType));
                            }
                        }
                    }
                    synchronized (FaceDetecterImpl.this.syncLock) {
                        FaceDetecterImpl.this.isRecordOk.set(true);
                        FaceDetecterImpl.this.detectFinish();
                        return;
                    }
                }
            }

            @Override
            public void onStarted(RecordWorker worker) {}

            @Override
            public void onError(RecordWorker worker) {}
        };
        whiteBalanceRecordListener = new RecordWorker.RecordListener() {
            @Override
            public void onReleased(RecordWorker worker) {
                if (worker instanceof RecordStream) {
                    FaceDetecterImpl detecter = FaceDetecterImpl.this;
                    EventTracker.project = detecter.projectName;
                    EventTracker tracker = EventTracker.Holder.instance;
                    EventReporter.report(tracker.buildEvent("whitebalance_exposure_video_generate", detecter.bizToken, detecter.livenessType));
                    FaceDetecterImpl current = FaceDetecterImpl.this;
                    // In non-photo resultMode 0 the white-balance video goes in its own upload,
                    // with default result info and no other videos; in photo mode or resultMode 3
                    // or 5 it is instead marked done for detectFinish, which adds it to the main
                    // payload.
                    if (!current.isPhotoMode && current.detectSettings.resultMode == 0) {
                        int result = current.detectResult;
                        byte[] delta;
                        try {
                            byte[] whiteBalanceVideo = current.readWhiteBalanceVideo();
                            String resultInfo = WorkerHelper.buildDefaultResultInfo();
                            EventTracker.project = current.projectName;
                            EventReporter.report(tracker.buildEvent("pass_detect", current.bizToken, current.livenessType));
                            String events = EventReporter.getEvents();
                            LiveDetectSession detectSession = current.session;
                            boolean passed = result == 0;
                            byte[] firstVideo = "".getBytes();
                            byte[] secondVideo = "".getBytes();
                            byte[] moveVideo = "".getBytes();
                            byte[] hdImage = "".getBytes();
                            PreviewHolder holder = current.previewHolder;
                            delta = detectSession.computeDelta(resultInfo, passed, false, events, "", firstVideo, whiteBalanceVideo, secondVideo, moveVideo, hdImage, holder.cameraFacing, holder.cameraOrientation);
                        } catch (Exception e) {
                            e.printStackTrace();
                            delta = "".getBytes();
                        }
                        FaceDetecterImpl uploader = FaceDetecterImpl.this;
                        uploader.uploadWhiteBalance(uploader.detectSettings.uploadUrl, 1, delta, uploader.detectResult);
                    }
                    FaceDetecterImpl finisher = FaceDetecterImpl.this;
                    boolean photoMode = finisher.isPhotoMode;
                    if (photoMode || !photoMode && finisher.detectSettings.resultMode == 3 || !photoMode && finisher.detectSettings.resultMode == 5) {
                        synchronized (finisher.syncLock) {
                            FaceDetecterImpl.this.isVideoWbOk.set(true);
                            FaceDetecterImpl.this.detectFinish();
                        }
                    }
                }
            }

            @Override
            public void onStarted(RecordWorker worker) {}

            @Override
            public void onError(RecordWorker worker) {}
        };
        jdRecordListener = new RecordWorker.RecordListener() {
            @Override
            public void onReleased(RecordWorker worker) {
                if (worker instanceof RecordStream) {
                    // The JD video counts as done only when released at step 16 or 17.
                    if (FaceDetecterImpl.this.currentStep != 16) {
                        if (FaceDetecterImpl.this.currentStep != 17) {
                            return;
                        }
                    }
                    synchronized (FaceDetecterImpl.this.syncLock) {
                        FaceDetecterImpl.this.isVideoJdOk.set(true);
                        FaceDetecterImpl.this.detectFinish();
                        return;
                    }
                }
            }

            @Override
            public void onStarted(RecordWorker worker) {}

            @Override
            public void onError(RecordWorker worker) {}
        };
        actionRecordListener = new RecordWorker.RecordListener() {
            @Override
            public void onReleased(RecordWorker worker) {
                if (worker instanceof RecordStream) {
                    // A release at step 4 is a retry, so the action flag stays unset.
                    if (FaceDetecterImpl.this.currentStep != 4) {
                        synchronized (FaceDetecterImpl.this.syncLock) {
                            FaceDetecterImpl.this.isActionRecordOk.set(true);
                            FaceDetecterImpl.this.detectFinish();
                            return;
                        }
                    }
                }
            }

            @Override
            public void onStarted(RecordWorker worker) {}

            @Override
            public void onError(RecordWorker worker) {}
        };
        moveRecordListener = new RecordWorker.RecordListener() {
            @Override
            public void onReleased(RecordWorker worker) {
                if (worker instanceof RecordStream) {
                    // A release at step 1 is a retry, so the move flag stays unset.
                    if (FaceDetecterImpl.this.currentStep != 1) {
                        synchronized (FaceDetecterImpl.this.syncLock) {
                            FaceDetecterImpl.this.isMoveRecordOk.set(true);
                            FaceDetecterImpl.this.detectFinish();
                            return;
                        }
                    }
                }
            }

            @Override
            public void onStarted(RecordWorker worker) {}

            @Override
            public void onError(RecordWorker worker) {}
        };
        allFramesRecordListener = new RecordWorker.RecordListener() {
            @Override
            public void onReleased(RecordWorker worker) {
                if (worker instanceof RecordStream) {
                    // The all-frames video counts as done when released at step 16, 17 or 14.
                    if (FaceDetecterImpl.this.currentStep != 16) {
                        if (FaceDetecterImpl.this.currentStep != 17) {
                            if (FaceDetecterImpl.this.currentStep != 14) {
                                return;
                            }
                        }
                    }
                    synchronized (FaceDetecterImpl.this.syncLock) {
                        FaceDetecterImpl.this.isAllFramesRecordOk.set(true);
                        FaceDetecterImpl.this.detectFinish();
                        return;
                    }
                }
            }

            @Override
            public void onStarted(RecordWorker worker) {}

            @Override
            public void onError(RecordWorker worker) {}
        };
        isLocalDetectOk = false;
    }

    /**
     * Used by DetectThread to set and clear the busy flag around each frame.
     */
    public static boolean setProcessingFrame(FaceDetecterImpl detecter, boolean processing) {
        detecter.isProcessingFrame = processing;
        return processing;
    }

    /**
     * Starts the flash video, named from bizToken alone; with flash recording off its flag is set
     * at once.
     */
    public final void startFlashRecording() {
        if (!isFlashRecordEnabled) {
            isRecordOk.set(true);
            return;
        }
        try {
            LogUtil.info("FlashDetect", "startRecording...");
            VideoRecorder recorder = flashRecorder = new VideoRecorder(appContext, bizToken);
            if (isEncoderEnabled) {
                new RecordStream(recorder, flashRecordListener, recordWidth, recordHeight);
            }
            flashRecorder.start();
            flashRecorder.startRecording();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Starts the white-balance or exposure video, named bizToken plus "wb";
     * stopWhiteBalanceRecording keeps its path for readWhiteBalanceVideo.
     */
    public final void startWhiteBalanceRecording() {
        LogUtil.info("FlashDetect", "wb startWbtRecording...");
        try {
            VideoRecorder recorder = whiteBalanceRecorder = new VideoRecorder(appContext, bizToken + "wb");
            if (isEncoderEnabled) {
                new RecordStream(recorder, whiteBalanceRecordListener, recordWidth, recordHeight);
            }
            whiteBalanceRecorder.start();
            whiteBalanceRecorder.startRecording();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Stops the all-frames video, keeps its path and drops the recorder, so later frames reaching
     * recordAllFramesFrame are not recorded.
     */
    public final void stopAllFramesRecording() {
        synchronized (syncLock) {
            if (isSupportSaveVideo() && isRecordingEnabled && !isModeRecordingEnabled) {
                try {
                    if (allFramesRecorder != null) {
                        LogUtil.info("FaceDetecterImpl", "all frames stopRecording...");
                        allFramesRecorder.stop();
                        allFramesVideoPath = allFramesRecorder.outputPath;
                        allFramesRecorder = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            return;
        }
    }

    /**
     * Stops every stage recording at the end of liveness. When videos are not saved, detectFinish
     * is also called here, so a run without saved videos still gets a completion check.
     */
    public final void stopAllRecordings() {
        stopJdRecording();
        stopFlashRecording();
        stopActionRecording();
        stopAllFramesRecording();
        stopMode1Recording();
        stopMode2Recording();
        stopScreenRecording();
        if (isSupportSaveVideo() && isRecordingEnabled) {
            return;
        }
        detectFinish();
    }

    /**
     * Returns true only when JD recording does not apply (videoRecordMode 1, or videos not saved);
     * otherwise it stops any recorder, keeps its path and returns false.
     */
    public final boolean stopJdRecording() {
        try {
            if (videoRecordMode == 1 || !isSupportSaveVideo() || !isRecordingEnabled) {
                return true;
            }
            if (jdRecorder == null) {
                return false;
            }
            LogUtil.info("FlashDetect", "stopJDRecording...");
            jdRecorder.stop();
            jdVideoPath = jdRecorder.outputPath;
            jdRecorder = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The lock is released on both the normal and the exception path, so recordMode1Frame is not
     * blocked after a failed stop.
     */
    public final void stopMode1Recording() {
        try {
            mode1Lock.lock();
            VideoRecorder recorder = this.mode1Recorder;
            if (recorder != null) {
                recorder.stop();
                mode1VideoPath = this.mode1Recorder.outputPath;
                this.mode1Recorder = null;
            }
            mode1Lock.unlock();
            return;
        } catch (Exception e) {
            mode1Lock.unlock();
            return;
        }
    }

    public final void stopMode2Recording() {
        try {
            mode2Lock.lock();
            VideoRecorder recorder = mode2Recorder;
            if (recorder != null) {
                recorder.stop();
                mode2VideoPath = mode2Recorder.outputPath;
                mode2Recorder = null;
            }
            mode2Lock.unlock();
            return;
        } catch (Exception e) {
            mode2Lock.unlock();
            return;
        }
    }

    /**
     * Stops the move video and keeps its path when move recording is enabled.
     */
    public final void stopMoveRecording() {
        if (isMoveRecordingEnabled()) {
            try {
                if (moveRecorder != null) {
                    LogUtil.info("FaceDetecterImpl", "==stopMoveRecording...");
                    moveRecorder.stop();
                    moveVideoPath = moveRecorder.outputPath;
                    moveRecorder = null;
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops the flash video and keeps its path for finishDetect and detectFinish; errors during
     * the stop are ignored.
     */
    public final void stopFlashRecording() {
        if (isFlashRecordEnabled) {
            try {
                if (flashRecorder != null) {
                    LogUtil.info("FlashDetect", "liveness stopRecording...");
                    flashRecorder.stop();
                    flashVideoPath = flashRecorder.outputPath;
                    flashRecorder = null;
                }
            } catch (Exception e) {}
        }
    }

    /**
     * Stops the action video under syncLock, keeping its path for finishDetect; nothing happens
     * when action upload is off.
     */
    public final void stopActionRecording() {
        synchronized (syncLock) {
            if (!isActionVideoUpload) {
                return;
            }
            try {
                if (actionRecorder != null) {
                    LogUtil.info("FlashDetect", "action liveness stopRecording...");
                    actionRecorder.stop();
                    actionVideoPath = actionRecorder.outputPath;
                    actionRecorder = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
    }

    /**
     * Stops the white-balance video and keeps its path for readWhiteBalanceVideo.
     */
    public final void stopWhiteBalanceRecording() {
        try {
            if (whiteBalanceRecorder != null) {
                LogUtil.info("FlashDetect", "wb stopRecording...");
                whiteBalanceRecorder.stop();
                whiteBalanceVideoPath = whiteBalanceRecorder.outputPath;
                whiteBalanceRecorder = null;
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true at the first valid check. An exception costs one attempt and skips that
     * attempt's sleep, so such attempts are not spaced 50 ms apart.
     */
    public final boolean waitForFileReady(String path) {
        // poll for up to 40 * 50 ms until the file is usable
        for (int attempts = 40; attempts > 0; attempts--) {
            try {
                if (AppUtils.isFileValid(path)) {
                    return true;
                }
                Thread.sleep(50L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 0 when no preview holder exists; the width getter below follows the same rule.
     */
    public int getPreviewHeight() {
        PreviewHolder holder = this.previewHolder;
        if (holder != null) {
            return holder.previewHeight;
        }
        return 0;
    }

    public int getPreviewWidth() {
        PreviewHolder holder = this.previewHolder;
        if (holder != null) {
            return holder.previewWidth;
        }
        return 0;
    }

    /**
     * The packed file info is returned only for a passing run; any other result reports null.
     */
    public FacelivenessLocalFileInfo getLocalFileInfo() {
        if (detectResult == 0) {
            return localFileInfo;
        }
        return null;
    }

    /**
     * Clears the eight done flags that startDetect then presets for the liveness type.
     */
    public final void resetRecordFlags() {
        synchronized (syncLock) {
            isScreenVideoOk.set(false);
            isCaptureOk.set(false);
            isRecordOk.set(false);
            isAllFramesRecordOk.set(false);
            isVideoJdOk.set(false);
            isMoveRecordOk.set(false);
            isActionRecordOk.set(false);
            isVideoWbOk.set(false);
            return;
        }
    }

    /**
     * Move frames are recorded only in move mode 1 with a positive frame count.
     */
    public final boolean isMoveRecordingEnabled() {
        return moveRecordMode == 1 && moveFrameCount > 0;
    }

    /**
     * Forwards each preview frame and its size to the listener while it is reachable, then queues
     * it for DetectThread; any throwable is caught so the camera callback never fails.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (data != null) {
            try {
                WeakReference<PreviewListener> reference = previewListenerRef;
                if (reference != null) {
                    PreviewListener listener = reference.get();
                    if (listener != null) {
                        PreviewHolder holder = this.previewHolder;
                        listener.onPreviewFrame(data, holder.previewWidth, holder.previewHeight);
                    }
                }
                frameQueue.offer(new FrameData(data));
                return;
            } catch (Throwable e) {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * Rewinds the flash color state and moves to the next color sequence, so each retry can use a
     * different sequence.
     */
    public final void resetFlashState() {
        flashIndex = 0L;
        isFirstFlash = true;
        isFlashFrame = false;
        colorIndex = 0;
        updateFlashSequence();
    }

    /**
     * Returns the color at colorIndex with "0x" replaced by "#", so "0xFF0000" becomes "#FF0000";
     * the raw text stays in flashColorValue. The index stops at the last color, which then
     * repeats; null when there are no colors.
     */
    public final String nextFlashColor() {
        String[] colors = this.flashColors;
        if (colors != null && colors.length > 0) {
            String color = (flashColorValue = colors[this.colorIndex]).replace("0x", "#");
            int index = this.colorIndex;
            if (index < flashSequenceLength - 1) {
                index++;
                this.colorIndex = index;
            }
            return color;
        }
        return null;
    }

    /**
     * Sets isMode2RecordOk when a mode 2 recording is released at step 16 or 17, reporting
     * video_generate on a pass the same way as the flash listener.
     */
    public class Mode2RecordListener implements RecordWorker.RecordListener {
        @Override
        public void onReleased(RecordWorker worker) {
            if (worker instanceof RecordStream) {
                if (FaceDetecterImpl.this.currentStep != 16) {
                    if (FaceDetecterImpl.this.currentStep != 17) {
                        return;
                    }
                }
                FaceDetecterImpl detecter = FaceDetecterImpl.this;
                if (!detecter.isWhiteBalanceEnabled && !detecter.isExposureEnabled) {
                    if (detecter.currentStep == 16) {
                        if (FaceDetecterImpl.this.detectResult == 0) {
                            FaceDetecterImpl current = FaceDetecterImpl.this;
                            EventTracker.project = current.projectName;
                            EventReporter.report(EventTracker.Holder.instance.buildEvent("video_generate", current.bizToken, current.livenessType));
                        }
                    }
                } else {
                    if (detecter.currentStep == 17) {
                        if (FaceDetecterImpl.this.detectResult == 0) {
                            FaceDetecterImpl current = FaceDetecterImpl.this;
                            EventTracker.project = current.projectName;
                            EventReporter.report(EventTracker.Holder.instance.buildEvent("video_generate", current.bizToken, current.livenessType));
                        }
                    }
                }
                synchronized (FaceDetecterImpl.this.syncLock) {
                    FaceDetecterImpl.this.isMode2RecordOk.set(true);
                    FaceDetecterImpl.this.detectFinish();
                    return;
                }
            }
        }

        @Override
        public void onStarted(RecordWorker worker) {}

        @Override
        public void onError(RecordWorker worker) {}
    }

    /**
     * Created anew for each mode 1 recorder; sets isMode1RecordOk only for a release at step 16 or
     * 17, so recorders stopped on retries do not count.
     */
    public class Mode1RecordListener implements RecordWorker.RecordListener {
        @Override
        public void onReleased(RecordWorker worker) {
            if (worker instanceof RecordStream) {
                if (FaceDetecterImpl.this.currentStep != 16) {
                    if (FaceDetecterImpl.this.currentStep != 17) {
                        return;
                    }
                }
                FaceDetecterImpl detecter = FaceDetecterImpl.this;
                if (!detecter.isWhiteBalanceEnabled && !detecter.isExposureEnabled) {
                    if (detecter.currentStep == 16) {
                        if (FaceDetecterImpl.this.detectResult == 0) {
                            FaceDetecterImpl current = FaceDetecterImpl.this;
                            EventTracker.project = current.projectName;
                            EventReporter.report(EventTracker.Holder.instance.buildEvent("video_generate", current.bizToken, current.livenessType));
                        }
                    }
                } else {
                    if (detecter.currentStep == 17) {
                        if (FaceDetecterImpl.this.detectResult == 0) {
                            FaceDetecterImpl current = FaceDetecterImpl.this;
                            EventTracker.project = current.projectName;
                            EventReporter.report(EventTracker.Holder.instance.buildEvent("video_generate", current.bizToken, current.livenessType));
                        }
                    }
                }
                synchronized (FaceDetecterImpl.this.syncLock) {
                    FaceDetecterImpl.this.isMode1RecordOk.set(true);
                    FaceDetecterImpl.this.detectFinish();
                    return;
                }
            }
        }

        @Override
        public void onStarted(RecordWorker worker) {}

        @Override
        public void onError(RecordWorker worker) {}
    }

    /**
     * Detection loop: takes one queued frame at a time, reports enter_mirror before the first
     * step, runs the native session with the preview size, rotation, flash flag, EV value and
     * vertical check, records the cost and applies the result. Any exception, including the
     * interrupt from stopDetect while blocked in take(), ends the loop.
     */
    public class DetectThread extends Thread {
        public boolean isRunning = false;

        @Override
        public void run() {
            while (isRunning) {
                try {
                    if (!FaceDetecterImpl.this.isProcessingFrame) {
                        FaceDetecterImpl.setProcessingFrame(FaceDetecterImpl.this, true);
                        // take() blocks until onPreviewFrame queues a frame.
                        FrameData frame = FaceDetecterImpl.this.frameQueue.take();
                        byte[] data = frame.data;
                        if (FaceDetecterImpl.this.currentStep == -1) {
                            if (FaceDetecterImpl.this.lastStepReal != 4) {
                                FaceDetecterImpl detecter = FaceDetecterImpl.this;
                                EventTracker.project = detecter.projectName;
                                EventReporter.report(EventTracker.Holder.instance.buildEvent("enter_mirror", detecter.bizToken, detecter.livenessType));
                            }
                        }
                        long currentTimeMillis = System.currentTimeMillis();
                        FaceDetecterImpl detecter = FaceDetecterImpl.this;
                        LiveDetectSession detectSession = detecter.session;
                        int layoutWidth = CameraDefaults.previewWidth;
                        int layoutHeight = CameraDefaults.previewHeight;
                        int rotation = detecter.cameraRotation;
                        FaceDetecterImpl current = FaceDetecterImpl.this;
                        DetectResult result = detectSession.processFrame(data, layoutWidth, layoutHeight, rotation, current.isFlashFrame, current.evLight, false, FaceDetecterImpl.isVerticalOk(current));
                        long cost = System.currentTimeMillis() - currentTimeMillis;
                        PerformanceStats.instance.addDetectCost(cost);
                        FaceDetecterImpl.this.handleDetectResult(result, frame);
                        FaceDetecterImpl.setProcessingFrame(FaceDetecterImpl.this, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isRunning = false;
                    break;
                }
            }
        }
    }
}
