/*
 * Shows a loading page while the liveness SDK starts, using the config a caller stored in the
 * static fields. onCreate chooses the private or public config by usePrivateConfig, takes the
 * token and language from it, builds DetectParams and starts LiveDetectEngine with callbacks bound
 * to this activity. Back press and the close button both open a quit dialog whose confirm path
 * reports a user cancel, then finishes. onDestroy clears the static configs, so they must be set
 * again before every launch.
 */
package com.evvemex.lv5.sdk.loading;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvemex.lv5.lib.jni.FaceDelta;
import com.evvemex.lv5.sdk.R;
import com.evvemex.lv5.sdk.manager.FaceLiveDetectConfig;
import com.evvemex.lv5.sdk.manager.FaceLiveDetectPrivateConfig;
import com.evvemex.lv5.sdk.utils.FailedType;
import com.megvii.lv5.AppUtils;
import com.megvii.lv5.CancelReportCallback;
import com.megvii.lv5.ConfigHolderFacade;
import com.megvii.lv5.ConfigResultEvent;
import com.megvii.lv5.DetectManager;
import com.megvii.lv5.DetectParams;
import com.megvii.lv5.DetectParamsFactory;
import com.megvii.lv5.DetectSession;
import com.megvii.lv5.DeviceInfoCollector;
import com.megvii.lv5.ErrorDispatcher;
import com.megvii.lv5.EventReporter;
import com.megvii.lv5.EventTracker;
import com.megvii.lv5.FaceRequestHelper;
import com.megvii.lv5.HideLoadingTask;
import com.megvii.lv5.LiveDetectEngine;
import com.megvii.lv5.LiveDetectFacade;
import com.megvii.lv5.LivenessCore;
import com.megvii.lv5.LoadingDetectFailCallback;
import com.megvii.lv5.LoadingDetectStartCallback;
import com.megvii.lv5.LoadingFailCallback;
import com.megvii.lv5.LoadingResultListener;
import com.megvii.lv5.ResourceLookup;
import com.megvii.lv5.ShowLoadingTask;
import com.megvii.lv5.UploadManager;

/**
 * Implements OnClickListener only for the close area, so a tap there behaves like the back key.
 */
public class LoadingActivity extends Activity implements View.OnClickListener {

    public String bizToken;
    public Context appContext;
    public ProgressBar progressBar;
    public TextView loadingText;
    public RelativeLayout closeLayout;
    /**
     * Holds the most recent dialog; each showQuitDialog call builds a new one and replaces this
     * reference.
     */
    public AlertDialog quitDialog = null;

    /**
     * These statics are shared by all instances and read once in onCreate. onDestroy nulls these
     * three, but not usePrivateConfig, which keeps its last value.
     */
    public static ConfigHolderFacade livenessEngine;
    public static FaceLiveDetectPrivateConfig privateFaceConfig;
    public static FaceLiveDetectConfig faceConfig;

    //标志此次传入的配置文件类型（私有化/非私有化），true代表私有化sdk,false代表非私有化sdk
    public static boolean usePrivateConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        // Without the config of its mode (never set, or cleared by an earlier instance's onDestroy
        // before this one was made again) there is nothing to load: the page closes.
        if (usePrivateConfig ? privateFaceConfig == null : faceConfig == null) {
            finish();
            return;
        }

        if (usePrivateConfig) {
            if (privateFaceConfig == null || privateFaceConfig.getBiztoken() == null) {
                // A config without a token still lets loading go on, with events tagged
                // "default-token".
                bizToken = "default-token";
            } else {
                bizToken = privateFaceConfig.getBiztoken();
            }
            // The language is applied before any text is looked up further down in onCreate.
            AppUtils.setLanguage(this, privateFaceConfig.getLanguage());
        } else {
            if (faceConfig == null || faceConfig.getBizToken() == null) {
                bizToken = "default-token";
            } else {
                bizToken = faceConfig.getBizToken();
            }
            AppUtils.setLanguage(this, faceConfig.getLanguage());
        }

        appContext = getApplicationContext();
        progressBar = findViewById(R.id.progressBar);
        //进度条可见
        progressBar.setVisibility(View.VISIBLE);
        loadingText = findViewById(R.id.tv_loading);
        loadingText.setText(ResourceLookup.getInstance(this).getStringId(getString(R.string.key_liveness_home_loading_page_text)));
        closeLayout = findViewById(R.id.rl_loading_close);
        closeLayout.setOnClickListener(this);

        //开启圆形进度条动画
        RotateAnimation rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(this, R.anim.face_liveness_progress_circle_shape);
        //旋转动画执行时间
        rotateAnimation.setDuration(1000);
        //设置动画为循环动画
        rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        //插值器
        rotateAnimation.setInterpolator(new LinearInterpolator());

        // The icon is found by a key string, so the drawable in use can change without code
        // changes.
        int loadingIconId = ResourceLookup.getInstance(this).getDrawableId(getString(R.string.key_liveness_loading_icon));
        Drawable loadingIconDrawable = getResources().getDrawable(loadingIconId);
        // When no drawable comes back, the bar keeps its default indeterminate look and is not
        // rotated.
        if (loadingIconDrawable != null) {
            //设置进度条图片
            progressBar.setIndeterminateDrawable(loadingIconDrawable);
            progressBar.startAnimation(rotateAnimation);
        }

        // onCreate already runs on the UI thread, so ShowLoadingTask runs at once, before the SDK call below.
        runOnUiThread(new ShowLoadingTask(this));


        // 获取相关数据（eg: 传递一些参数）,并调用sdk接口进行相关操作。
        if (usePrivateConfig) {
            // Private path: device info also takes the media resource path. An auth callback is
            // passed only when a livenessEngine was supplied, otherwise null.
            DetectParams sdkConfig = DetectParamsFactory.create(privateFaceConfig);
            sdkConfig.deviceInfo = DeviceInfoCollector.collect(appContext, privateFaceConfig.getMediaResourcePath());
            LoadingResultListener resultListener = new LoadingResultListener(this);
            LoadingFailCallback failCallback = new LoadingFailCallback(this);
            ConfigResultEvent authCallback = null;
            if (livenessEngine != null){
                authCallback = new ConfigResultEvent(LivenessCore.manager, livenessEngine);
            }
            LiveDetectEngine.Holder.INSTANCE.start(appContext.getApplicationContext(), sdkConfig, resultListener, failCallback, authCallback);
        } else {
            // Public path: device info gets no resource path, and the auth callback is always
            // null.
            DetectParams sdkConfig = DetectParamsFactory.create(faceConfig);
            sdkConfig.deviceInfo = DeviceInfoCollector.collect(appContext, null);
            LoadingDetectStartCallback resultListener = new LoadingDetectStartCallback(this);
            LoadingDetectFailCallback failCallback = new LoadingDetectFailCallback(this);
            ConfigResultEvent authCallback = null;
            LiveDetectEngine.Holder.INSTANCE.start(appContext.getApplicationContext(), sdkConfig, resultListener, failCallback, authCallback);
        }
        // the tracker tags its events with the project set here
        EventTracker.project = "liveness-sdk";
        EventReporter.report(EventTracker.Holder.instance.buildEvent("enter_loading_page", bizToken, 4));
    }

    /**
     * Confirming reports two events and a USER_CANCEL failure, then closes the page. Declining
     * reports one event and only closes the dialog.
     */
    public final void showQuitDialog(Context context, String desp) {
        EventTracker.project = "liveness-sdk";
        EventReporter.report(EventTracker.Holder.instance.buildEvent("click_quit_icon", bizToken, 4));
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // With setCancelable(false), back or an outside touch can't dismiss the dialog, so one of
        // the two buttons must be pressed.
        alertDialogBuilder.setMessage(desp).setCancelable(false).setPositiveButton(getString(R.string.face_loadingpage_dialog_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                EventTracker.project = "liveness-sdk";
                // The tracker is fetched once and reused for both events; the project is reset before
                // each.
                EventTracker tracker = EventTracker.Holder.instance;
                EventReporter.report(tracker.buildEvent("click_confirm_quit", bizToken, 4));
                EventTracker.project = "liveness-sdk";
                EventReporter.report(tracker.buildEvent("cancel_loading:user_cancel", bizToken, 4));
                // Private config sends the cancel through ErrorDispatcher. The public one goes
                // through DetectSession and may first upload the collected events.
                if (usePrivateConfig) {
                    ErrorDispatcher.ContextRef.instance.onFailed(FailedType.USER_CANCEL);
                } else {
                    DetectSession detectCallback = DetectManager.session;
                    FailedType failedType = FailedType.USER_CANCEL;
                    // The cancellation is reported only when a context, a host and a token are all present.
                    if (detectCallback.context != null) {
                        FaceLiveDetectConfig detectConfig = detectCallback.config;
                        if (detectConfig != null && detectConfig.getHost() != null && detectCallback.bizToken != null) {
                            try {
                                // Any Throwable, such as a failed library load, falls into the
                                // catch, so onFailed further down is still reached.
                                System.loadLibrary("yljzface");
                                System.loadLibrary("finauthlivenessv5");
                                String deltaInput = FaceRequestHelper.assembleUploadLogInfo(detectCallback.context, detectCallback.bizToken);
                                // The delta is built from every event reported so far, including
                                // the two cancel events above, plus the assembled log info.
                                byte[] deltaWithoutVideo = FaceDelta.getDeltaWithoutVideo(EventReporter.getEvents(), deltaInput, "");
                                // Mode 5 sends the delta as Base64 through the session's callback.
                                // Any other mode uploads the raw bytes to the configured host.
                                // Both use type 2.
                                if (detectCallback.config.getMode() == 5) {
                                    // Base64.DEFAULT wraps lines and appends a newline.
                                    String deltaBase64 = Base64.encodeToString(deltaWithoutVideo, Base64.DEFAULT);
                                    LiveDetectFacade uploader = DetectManager.session.callback;
                                    // Without a callback on the session, mode 5 skips the upload,
                                    // but the failure is still reported.
                                    if (uploader != null) {
                                        String token = detectCallback.bizToken;
                                        CancelReportCallback uploadListener = new CancelReportCallback(detectCallback);
                                        uploader.syncData(token, 2, deltaBase64, uploadListener);
                                    }
                                } else {
                                    UploadManager.getInstance().upload(detectCallback.context, detectCallback.config.getHost(), detectCallback.bizToken, 2, deltaWithoutVideo, null);
                                }
                            } catch (Throwable ignored) {
                                // failures while reporting the cancellation are ignored
                            }
                        }
                    }
                    // Runs whether or not an upload was tried or failed, so the caller always
                    // learns of the cancel.
                    detectCallback.onFailed(failedType.getOutsideCode(), failedType.getMessage());
                }
                // finish() is called before dismiss(), and the dialog is still closed explicitly.
                finish();
                dialog.dismiss();
            }
        }).setNegativeButton(getString(R.string.face_loadingpage_dialog_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                EventTracker.project = "liveness-sdk";
                EventReporter.report(EventTracker.Holder.instance.buildEvent("click_cancel_quit", bizToken, 4));
                dialog.dismiss();
            }
        });
        quitDialog = alertDialogBuilder.create();
        quitDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once; the user must confirm in the dialog.
        showQuitDialog(LoadingActivity.this, getString(R.string.face_loadingpage_dialog_tips));
    }

    @Override
    public void onClick(View v) {
        showQuitDialog(LoadingActivity.this, getString(R.string.face_loadingpage_dialog_tips));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing here makes a later onCreate without fresh configs finish at once.
        faceConfig = null;
        privateFaceConfig = null;
        livenessEngine = null;
    }

    /**
     * Callable from any thread; HideLoadingTask runs on the UI thread.
     */
    public static void runOnMainThread(LoadingActivity activity) {
        // The caller must pass a live activity, because the task is queued on that activity's UI
        // thread.
        activity.runOnUiThread(new HideLoadingTask(activity));
    }
}
