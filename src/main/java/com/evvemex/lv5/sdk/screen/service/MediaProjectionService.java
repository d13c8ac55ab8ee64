/*
 * A bound Android service that holds the screen-recording objects (projection, virtual display,
 * recorder) and hands the finished recording to the liveness detector. Clients bind and receive a
 * LocalBinder that references the service weakly. finishRecording stops and releases the recorder.
 * Then, if a listener is set and the detector is in step 14, 16 or 17, it reports events, waits
 * for the file, packs it with the detector's other record files using the file key, and stores
 * either the packed path or a failure code. It then either fails detection with that code or marks
 * the screen video OK and finishes detection. onDestroy calls finishRecording before releasing the
 * display and projection.
 */
package com.evvemex.lv5.sdk.screen.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.megvii.lv5.RecordFile;
import com.megvii.lv5.EventReporter;
import com.megvii.lv5.EventTracker;
import com.megvii.lv5.PrefsHelper;
import com.megvii.lv5.RecorderErrorListener;
import com.megvii.lv5.AppUtils;
import com.megvii.lv5.FaceDetecterImpl;
import com.megvii.lv5.ScreenRecordCallback;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class MediaProjectionService extends Service {

    public static final int DEFAULT_VALUE = 0;

    public MediaProjection mediaProjection = null;
    /**
     * When true, onDestroy leaves mediaProjection alone instead of stopping it.
     */
    public boolean stopped = false;

    /**
     * finishRecording sets this to null after releasing it, so any later call returns at the null
     * check.
     */
    public MediaRecorder mediaRecorder;
    public MediaProjectionManager projectionManager;
    public DisplayMetrics displayMetrics;
    public VirtualDisplay virtualDisplay;
    /**
     * finishRecording only builds a message from this; a false value does not stop the method.
     */
    public boolean recorderEnabled;
    public Activity activity;
    /**
     * Cleared at the end of a finished recording, so the detector's outcome is handled only once
     * per recording.
     */
    public RecorderErrorListener listener;
    /**
     * Its path becomes the detector's screenVideoPath when recording finishes; it is reset to null
     * afterwards.
     */
    public File recordFile;

    /**
     * Only while this is true does finishRecording stop the recorder and report to the detector.
     */
    public boolean recording;

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new LocalBinder; because the service is held weakly, a client keeping
        // the binder does not keep the service alive.
        return new MediaProjectionService.LocalBinder(this);
    }

    /**
     * Does nothing without a recorder; otherwise, only while recording, stops and releases it,
     * settles the detector's result, and resets the recording state.
     */
    public void finishRecording() {

        if (!recorderEnabled) {
            // 录制器未启用
            String message = "isMediaRecorderEnable: " + recorderEnabled;
        }

        // After one finished recording mediaRecorder is null, so a second call, such as the one
        // from onDestroy, returns here.
        if (mediaRecorder == null) {
            return;
        }

        if (recording) {
            // MediaRecorder.stop throws if nothing valid was recorded. The exception is swallowed
            // so the recorder is still released and dropped and the outcome still reported.
            try {
                mediaRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mediaRecorder.reset();
                mediaRecorder.release();
            }
            mediaRecorder = null;

            if (this.listener != null) {
                // listener must be a ScreenRecordCallback, or this cast throws
                // ClassCastException.
                FaceDetecterImpl detector = ((ScreenRecordCallback) this.listener).detecter;
                String stepMessage = "onSuccess: currentStep = " + detector.currentStep;

                // 仅在闪光(14)、结束(16)、白平衡(17)步骤处理录屏文件
                if (detector.currentStep == 14 || detector.currentStep == 16 || detector.currentStep == 17) {
                    // Both a preview listener and a non-empty file key are needed to handle the
                    // file; without them, result 8 is set only if screen recording is required.
                    if (detector.getPreviewListener() != null && !TextUtils.isEmpty(detector.detectSettings.fileKey)) {
                        // EventTracker.project is static and shared, so it is reassigned before
                        // every report to tag the event with this detector's config.
                        EventTracker.project = detector.projectName;
                        EventTracker eventBuilder = EventTracker.Holder.instance;
                        EventReporter.report(eventBuilder.buildEvent("scrn_video_generate", detector.bizToken, detector.livenessType));
                        // Assigned before the empty check; File.toString gives the path the
                        // recorder wrote to.
                        detector.screenVideoPath = recordFile.toString();
                        if (!TextUtils.isEmpty(detector.screenVideoPath)) {
                            EventTracker.project = detector.projectName;
                            EventReporter.report(eventBuilder.buildEvent("scrn_video_detect", detector.bizToken, detector.livenessType));
                            // If the file is not ready, the detector gets result 5 and nothing is
                            // packed.
                            if (detector.waitForFileReady(detector.screenVideoPath)) {
                                EventTracker.project = detector.projectName;
                                EventReporter.report(eventBuilder.buildEvent("scrn_video_detect_pass", detector.bizToken, detector.livenessType));
                                // The pack goes into a livenessFile entry under the app's internal
                                // files directory.
                                File filesDir = detector.appContext.getFilesDir();
                                File file = new File(filesDir, "livenessFile");
                                System.currentTimeMillis();
                                // livenessType 1, 2 and 3 map to still, active and flash; any
                                // other value leaves the name empty. For example, livenessType 3
                                // gives flash.
                                String typeName = "";
                                int livenessType = detector.livenessType;
                                if (livenessType == 1) {
                                    typeName = "still";
                                } else if (livenessType == 2) {
                                    typeName = "active";
                                } else if (livenessType == 3) {
                                    typeName = "flash";
                                }
                                // The screen video joins the list only when recording is required,
                                // so the list may hold just the detector's earlier files.
                                if (detector.isScreenRecordRequired()) {
                                    detector.fileRecords.add(new RecordFile(detector.screenVideoPath, "video", "", true));
                                }
                                List<RecordFile> recordFiles = detector.fileRecords;
                                // With an empty or null list nothing is packed and detectResult
                                // keeps whatever value it already had.
                                if (recordFiles != null && recordFiles.size() > 0) {
                                    try {
                                        String absolutePath = AppUtils.packLivenessFile(typeName, detector.fileRecords, file.getAbsolutePath(),
                                                "screen_file.face", detector.detectSettings.fileKey).getAbsolutePath();
                                        detector.localFileInfo.setScreenFilePath(absolutePath);
                                        // The raw video and its prefs entry are removed only after
                                        // a successful pack, so a failed pack leaves the raw file
                                        // on disk.
                                        PrefsHelper.remove(detector.screenVideoPath);
                                        new File(detector.screenVideoPath).delete();
                                    } catch (Throwable e) {
                                        // FinAuthLivenessFailedTypeSaveScreenVideo
                                        detector.detectResult = 8;
                                        // Catching Throwable turns any packing failure, errors
                                        // included, into result 8 plus a fail event instead of
                                        // ending the method.
                                        EventTracker.project = detector.projectName;
                                        EventReporter.report(EventTracker.Holder.instance.buildEvent("scrn_video_detect_fail", detector.bizToken, detector.livenessType));
                                    }
                                }
                            } else {
                                EventTracker.project = detector.projectName;
                                EventReporter.report(eventBuilder.buildEvent("scrn_video_detect_fail", detector.bizToken, detector.livenessType));
                                // FinAuthLivenessFailedTypeScreenVideoRecord
                                detector.detectResult = 5;
                            }
                        }
                    } else if (detector.isScreenRecordRequired()) {
                        // Reached when the preview listener or file key is missing; without
                        // required recording the result is left unchanged.
                        EventTracker.project = detector.projectName;
                        EventReporter.report(EventTracker.Holder.instance.buildEvent("scrn_video_detect_fail", detector.bizToken, detector.livenessType));
                        // FinAuthLivenessFailedTypeSaveScreenVideo
                        detector.detectResult = 8;
                    }

                    String resultMessage = "onReleased: mDetectResult = " + detector.detectResult;
                    // 0: FinAuthLivenessFailedTypeNone
                    if (detector.detectResult != 0) {
                        // A failure code is passed to finishDetect only when a preview listener
                        // exists; otherwise the detector just keeps the code.
                        if (detector.getPreviewListener() != null) {
                            String failMessage = "dostartscreen record: mDetectResult = " + detector.detectResult;
                            detector.finishDetect(detector.detectResult);
                        }
                    } else {
                        // The flag and detectFinish run under syncLock together, so other code
                        // holding that lock never sees one without the other.
                        synchronized (detector.syncLock) {
                            detector.isScreenVideoOk.set(true);
                            detector.detectFinish();
                        }
                    }
                }
            }

            // Resetting these means the next recording starts without the old file or listener.
            recordFile = null;
            recording = false;
            this.listener = null;

        } else {
            // 当前未在录制
            String message = "isMediaRecording: " + recording;
        }
    }


    /**
     * Holders call serviceRef.get(), which returns null once the service has been garbage
     * collected.
     */
    public static class LocalBinder extends android.os.Binder {
        public WeakReference<MediaProjectionService> serviceRef;
        public LocalBinder(MediaProjectionService service) {
            serviceRef = new WeakReference<>(service);
        }
    }

    @Override
    public void onDestroy() {
        // Any open recording is finished and reported first, while the virtual display and
        // projection it captures from still exist.
        finishRecording();

        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }

        if (mediaProjection != null) {
            // The projection is stopped and dropped only when not already marked stopped; when
            // marked, the reference is kept.
            if (!stopped) {
                mediaProjection.stop();
                mediaProjection = null;
                // 恢复默认
                stopped = false;
            }

        }

        if (projectionManager != null) {
            projectionManager = null;
        }

        // Passing true also removes the foreground notification before the service is destroyed.
        stopForeground(true);

        super.onDestroy();
    }
}
