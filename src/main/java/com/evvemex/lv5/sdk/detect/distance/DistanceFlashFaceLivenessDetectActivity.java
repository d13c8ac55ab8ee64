package com.evvemex.lv5.sdk.detect.distance;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvemex.lv5.sdk.R;
import com.evvemex.lv5.sdk.base.DetectBaseActivity;
import com.evvemex.lv5.sdk.manager.bean.FaceLivenessStopDetectType;
import com.evvemex.lv5.sdk.manager.bean.FacelivenessLocalFileInfo;
import com.evvemex.lv5.sdk.utils.FailedType;
import com.evvemex.lv5.sdk.utils.PhoneFoldState;
import com.evvemex.lv5.sdk.view.CameraGLSurfaceViewNew;
import com.evvemex.lv5.sdk.view.EggView;
import com.evvemex.lv5.sdk.view.RadarView;
import com.megvii.lv5.AppUtils;
import com.megvii.lv5.AudioPlayer;
import com.megvii.lv5.BrightnessHelper;
import com.megvii.lv5.CameraRenderer;
import com.megvii.lv5.DebugFlags;
import com.megvii.lv5.DimensUtil;
import com.megvii.lv5.DisplayInfo;
import com.megvii.lv5.EggAnimatorListener;
import com.megvii.lv5.EggLevelAnimListener;
import com.megvii.lv5.EventReporter;
import com.megvii.lv5.EventTracker;
import com.megvii.lv5.FaceDetecterImpl;
import com.megvii.lv5.LiveDetectEngine;
import com.megvii.lv5.LivenessConfig;
import com.megvii.lv5.MediaProjectionHolder;
import com.megvii.lv5.MoveAnimListener;
import com.megvii.lv5.PreviewListener;
import com.megvii.lv5.ResourceLookup;
import com.megvii.lv5.SecurityHelper;
import com.megvii.lv5.TextSizeFitter;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class DistanceFlashFaceLivenessDetectActivity extends DetectBaseActivity implements PreviewListener, CameraRenderer.SurfaceCallback, EggView.RefreshCallback {
    public static final int INITIAL_STATE = 0;
    public String bizToken;
    public String qualityText;
    public int currentStep;
    public LinearLayout closeLayout;
    public ImageView closeImageView;
    public ImageView poweredByImageView;
    public TextView topTipsTextView;
    public AudioPlayer audioPlayer;
    public TextView statusTipsTextView;
    public TextView finishTipsTextView;
    public View.OnClickListener clickListener;
    public SurfaceTexture surfaceTexture;
    public CameraGLSurfaceViewNew cameraView;
    public RadarView radarView;
    public EggView eggView;
    public LivenessConfig config;
    public int previewWidth;
    public int previewHeight;
    public TextView longModeStatusTextView;
    public long lastAudioTime;
    public RelativeLayout statusTipsLayout;
    public HashMap<String, byte[]> imageData;

    public int livenessType = 1;
    public boolean promptEnabled = false;
    public int cancelQuitCount = 0;
    public String statName = "";
    public volatile boolean isDetectDone = false;
    public boolean useDefaultPrompt = false;
    public boolean screenPermissionRequested = false;
    public volatile boolean layoutReady = false;
    public int screenRecordMode = 0;
    /**
     * Bound to the main looper. The callbacks below post here through postMessage so that all view
     * changes run on the main thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100: {
                    previewWidth = config.previewSize[0];
                    previewHeight = config.previewSize[1];
                    eggView.setScaleCamera(previewWidth * 1.0f / previewHeight);
                    eggView.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams llCameraParams = (RelativeLayout.LayoutParams) cameraView.getLayoutParams();

                    float ratio = previewWidth * 1.0f / previewHeight;
                    // Unless config.horizontalMode is set or the fold is fully expanded, the preview
                    // is centered with the screen width and a height of that width times the
                    // preview ratio. Otherwise its height matches the egg frame and it sits at the frame top; a fully
                    // expanded fold uses the inverse ratio for the width. Example: preview 640x480
                    // and frame height 900 give width 675 when expanded and 1200 otherwise.
                    if (!(config.horizontalMode) && (foldState != PhoneFoldState.FULL_EXPAND)) {
                        llCameraParams.width = DisplayInfo.screenWidth;
                        llCameraParams.height = (int) (DisplayInfo.screenWidth * ratio);
                        llCameraParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    } else {
                        int frameHeight = eggView.getEggFrameBottom() - eggView.getEggFrameTop();
                        llCameraParams.height = frameHeight;
                        if (foldState == PhoneFoldState.FULL_EXPAND) {
                            llCameraParams.width = (int) (1.0f * frameHeight * (previewHeight * 1.0f / previewWidth));
                        } else {
                            llCameraParams.width = (int) (1.0f * frameHeight * (previewWidth * 1.0f / previewHeight));
                        }
                        llCameraParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        llCameraParams.topMargin = eggView.getEggFrameTop();
                    }
                    cameraView.setLayoutParams(llCameraParams);
                    setLayoutReady(DistanceFlashFaceLivenessDetectActivity.this, true);
                    // Fallback start 300 ms after layout, in mode 0 only (with screen recording,
                    // onSurfaceTextureReady and onActivityResult start it). It is skipped when
                    // onSurfaceTextureReady has already started detection with layoutReady set.
                    cameraView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (screenRecordMode == 0 && !detectStarted.get()) {
                                LiveDetectEngine.Holder.INSTANCE.startDetect(surfaceTexture);
                            }
                        }
                    }, 300);

                    if (DebugFlags.longTips) {
                        RelativeLayout.LayoutParams statusLayoutParams = (RelativeLayout.LayoutParams) statusTipsLayout.getLayoutParams();
                        statusLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                        // Room for three 22dp lines and two 12dp gaps (90dp), placed 5dp above the
                        // egg frame.
                        statusLayoutParams.height = DimensUtil.dp2px(context, 22.0F) * 3 + DimensUtil.dp2px(context, 12.0F) * 2;
                        int margin = DimensUtil.dp2px(context, 48.0F);
                        statusLayoutParams.setMargins(margin, 0, margin, 0);
                        statusTipsLayout.setY(eggView.getEggFrameTop() - statusLayoutParams.height - DimensUtil.dp2px(context, 5.0F));
                        statusTipsLayout.setLayoutParams(statusLayoutParams);
                        statusTipsLayout.setVisibility(View.VISIBLE);
                    } else {
                        RelativeLayout.LayoutParams statusParams = (RelativeLayout.LayoutParams) statusTipsTextView.getLayoutParams();
                        if (!(config.horizontalMode) && (foldState != PhoneFoldState.FULL_EXPAND)) {
                            // A ratio above 16/9 (for example 2340/1080 ≈ 2.17) gets 94dp; 16/9 or
                            // less gets 86dp.
                            statusParams.topMargin = (float) DisplayInfo.screenHeight * 1.0f / (float) DisplayInfo.screenWidth > (16.0f / 9.0f) ? DimensUtil.dp2px(context, 94.0F)
                                    : DimensUtil.dp2px(context, 86.0F);
                        } else {
                            // Centers a 20dp-high tip midway between the top and a point 39dp
                            // below the egg frame top.
                            statusParams.topMargin = (eggView.getEggFrameTop() + DimensUtil.dp2px(context, 39.0F)) / 2 - DimensUtil.dp2px(context, 20) / 2;
                        }
                        statusTipsTextView.setLayoutParams(statusParams);
                        statusTipsTextView.setVisibility(View.VISIBLE);
                    }
                    RelativeLayout.LayoutParams finishLayoutParams = (RelativeLayout.LayoutParams) finishTipsTextView.getLayoutParams();
                    if (DebugFlags.longTips) {
                        finishLayoutParams.topMargin = eggView.getCenterYBig() + DimensUtil.dp2px(context, 16);
                        finishLayoutParams.width = eggView.getRadiusBig() * 2 - DimensUtil.dp2px(context, 12);
                    } else {
                        finishLayoutParams.topMargin = eggView.getCenterYOrg();
                    }
                    finishTipsTextView.setLayoutParams(finishLayoutParams);
                    finishTipsTextView.setVisibility(View.VISIBLE);
                    break;
                }
                case 115: {
                    DistanceFlashFaceLivenessDetectActivity activity = DistanceFlashFaceLivenessDetectActivity.this;
                    Bundle data = msg.getData();
                    int curStep = data.getInt("curStep");
                    // 14: DetectStepFlashing
                    if (curStep != 14) {
                        // Every step except flashing resets the background to white, undoing
                        // colors set by message 118.
                        eggView.setBgColor("#FFFFFF");
                    }
                    if (curStep == 1) {
                        // DetectStepFarLookMirror
                        if (audioPlayer != null) {
                            audioPlayer.stop();
                        }
                        cameraView.setCameraOffset(config.cameraOffsetX, config.cameraOffsetY);
                        // Re-arms the exit dialog and background failure by clearing isDetectDone.
                        setFinalStep(activity, false);
                        updateCloseButton();
                        eggView.setAnimationState(EggView.AnimState.FarMirror);
                        eggView.playStateAnimation();
                        // Cancels the running breath animation first so only one animator drives
                        // the egg. The new one cycles 255→76→255 every 1.5 s until it is
                        // cancelled.
                        if (eggView.breathAnimator != null && eggView.breathAnimator.isRunning()) {
                            eggView.breathAnimator.cancel();
                        }
                        ValueAnimator breathAnimator = ValueAnimator.ofInt(255, 76, 255);
                        breathAnimator.setInterpolator(new LinearInterpolator());
                        breathAnimator.addUpdateListener(new EggAnimatorListener(eggView));
                        breathAnimator.setDuration(1500L);
                        breathAnimator.setRepeatCount(ValueAnimator.INFINITE);
                        eggView.breathAnimator = breathAnimator;
                        breathAnimator.start();
                        radarView.setVisibility(View.GONE);
                        statusTipsTextView.setVisibility(View.VISIBLE);
                        finishTipsTextView.setVisibility(View.GONE);
                    } else if (curStep == 2) {
                        // DetectStepDistanceMove
                        setTipText(activity, getStatusTextView(activity), getResources().getString(ResourceLookup.getInstance(context).getStringId(getString(R.string.key_liveness_home_closer_prompt_text))),
                                getResources().getColor(promptTextColorRes));
                        eggView.setAnimationState(EggView.AnimState.Moving);
                        ValueAnimator moveAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
                        moveAnimator.setDuration(1000L);
                        moveAnimator.addUpdateListener(new MoveAnimListener(activity));
                        moveAnimator.start();
                        requestAudio(AudioType.AUDIO_TYPE_SLOWLY_APPROACH);
                    } else if (curStep == 3) {
                        // DetectStepFaceAlign
                        if (DebugFlags.longTips) {
                            setTipText(activity, getStatusTextView(activity), getResources().getString(ResourceLookup.getInstance(context).getStringId(getString(R.string.key_liveness_home_closer_prompt_image_text))),
                                    getResources().getColor(promptTextColorRes));
                        }
                        eggView.setAnimationState(EggView.AnimState.Guide_Strong);
                        // Same rule for the guide animation: the old one is cancelled so only one
                        // 1 s repeating animator runs.
                        if (eggView.guideAnimator != null && eggView.guideAnimator.isRunning()) {
                            eggView.guideAnimator.cancel();
                        }
                        ValueAnimator guideAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
                        guideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                        guideAnimator.addUpdateListener(new EggLevelAnimListener(eggView));
                        guideAnimator.setDuration(1000L);
                        guideAnimator.setRepeatCount(ValueAnimator.INFINITE);
                        eggView.guideAnimator = guideAnimator;
                        guideAnimator.start();
                        eggView.playStateAnimation();
                        cameraView.setCameraOffset(0.0F, 0.0F);
                    } else if (curStep == 4) {
                        // DetectStepLookMirror
                        statusTipsTextView.setVisibility(View.VISIBLE);
                        eggView.setAnimationState(EggView.AnimState.NearMirror);
                        eggView.playStateAnimation();
                    } else if (curStep == 14) {
                        // DetectStepFlashing
                        if (config.showCloseButton && config.showFlashColor) {
                            closeImageView.setImageDrawable(getResources().getDrawable(flashCloseIconRes));
                        }
                        if (!config.showCloseButton) {
                            closeLayout.setVisibility(View.GONE);
                        }
                        eggView.setAnimationState(EggView.AnimState.Progressing);

                        // With promptEnabled the tip is drawn white (-1 is Color.WHITE) instead of
                        // in the prompt color.
                        if (promptEnabled) {
                            setTipText(activity, DebugFlags.longTips ? longModeStatusTextView : statusTipsTextView, getResources().getString(ResourceLookup.getInstance(context).getStringId(getString(R.string.key_liveness_home_promptStayStill_text))), -1);
                        } else {
                            setTipText(activity, DebugFlags.longTips ? longModeStatusTextView : statusTipsTextView, getResources().getString(ResourceLookup.getInstance(context).getStringId(getString(R.string.key_liveness_home_promptStayStill_text))), getResources().getColor(promptTextColorRes));
                        }
                        requestAudio(AudioType.AUDIO_TYPE_HOLD_ON);
                    } else if (curStep == 17) {
                        // DetectStepWhiteBalance
                        eggView.setAnimationState(EggView.AnimState.WhiteBlance);
                        radarView.setCenterYParam(eggView.getCenterYOrg());
                        radarView.setSpeed(6);
                        radarView.setScaning(true);
                        radarView.setVisibility(View.VISIBLE);
                        CameraRenderer.previewFrozen = true;
                    } else if (curStep == 16) {
                        // DetectStepFinish
                        CameraRenderer.previewFrozen = true;
                        closeLayout.setVisibility(View.GONE);
                        radarView.setScaning(false);
                        radarView.setVisibility(View.GONE);
                        eggView.setAnimationState(EggView.AnimState.Finish);
                        finishTipsTextView.setVisibility(View.VISIBLE);
                        setTipText(activity, finishTipsTextView, getResources().getString(ResourceLookup.getInstance(context).getStringId(getString(R.string.key_liveness_home_promptWait_text))), -1);
                    } else if (curStep == 13) {
                        // DetectStepTooBright
                        statusTipsTextView.setVisibility(View.VISIBLE);
                        finishTipsTextView.setVisibility(View.GONE);
                        setTipText(activity, getStatusTextView(activity), getResources().getString(ResourceLookup.getInstance(context).getStringId(getString(R.string.key_liveness_too_bright_text))),
                                getResources().getColor(promptTextColorRes));
                    }
                    break;
                }
                case 102: {
                    DistanceFlashFaceLivenessDetectActivity activity = DistanceFlashFaceLivenessDetectActivity.this;
                    int qualityResult = msg.getData().getInt("qualityResult");
                    qualityText = getQualityTip(qualityResult, currentStep);
                    setTipText(activity, getStatusTextView(activity), qualityText, getResources().getColor(promptTextColorRes));
                    // Quality 8 asks the user to move closer and 9 to move farther. Any other
                    // result sends NONE, which ends the current prompt run in requestAudio.
                    if (qualityResult == 8) {
                        requestAudio(AudioType.AUDIO_TYPE_CLOSER);
                    } else if (qualityResult == 9) {
                        requestAudio(AudioType.AUDIO_TYPE_FARER);
                    } else {
                        requestAudio(AudioType.AUDIO_TYPE_NONE);
                    }
                    break;
                }
                case 118: {
                    Bundle data = msg.getData();
                    String color = data.getString("color");
                    // Colors apply only with promptEnabled. Null or empty strings are ignored.
                    if (color != null && color.length() > 0 && promptEnabled) {
                        eggView.setBgColor(color);
                    }
                }
                break;
                case 104: {
                    Bundle bundle = msg.getData();
                    String bizToken = bundle.getString("bizToken");
                    int errcode = bundle.getInt("errorcode");
                    String msgStr = bundle.getString("errormessage");
                    byte[] delta = bundle.getByteArray("delta");
                    @SuppressWarnings("unchecked")
                    HashMap<String, byte[]> imageData = (HashMap<String, byte[]>) bundle.getSerializable("imagedata");
                    // The isFinishing check delivers the result once. finish() follows, so a
                    // second result message does nothing.
                    if (!isFinishing()) {
                        resultCallback.onDetectFinished(errcode, msgStr, bizToken, localFileInfo, delta, imageData);
                        finish();
                    }
                    break;
                }
                case 106: {
                    float progress = msg.getData().getFloat("progress");
                    eggView.setGrowRatio(progress);
                    // Moves the camera offset linearly from (X0, Y0) to (0, 0). With X0 = 0.2 and
                    // progress 0.5, the x offset is 0.1.
                    float cameraX = config.cameraOffsetX + (0.0f - config.cameraOffsetX) * progress;
                    float cameraY = config.cameraOffsetY + (0.0f - config.cameraOffsetY) * progress;
                    cameraView.setCameraOffset(cameraX, cameraY);
                    String log = "currentX = " + cameraX + ", currentY = " + cameraY + ", progress = " + progress;
                    break;
                }
                case 108: {
                    stopDetect();
                    break;
                }
                case 109:
                    CameraRenderer.previewFrozen = true;
                    break;
                case 111:
                    synchronized (this) {
                        // Marks the run as done, which disables the exit dialog and background
                        // failure, and hides the close button.
                        setFinalStep(DistanceFlashFaceLivenessDetectActivity.this, true);
                        closeLayout.setVisibility(View.GONE);
                    }
                    break;
                case 117: {
                    float progress = msg.getData().getFloat("progress");
                    eggView.setProgressRatio(progress);
                    break;
                }
            }
        }
    };
    public AudioType lastAudioType = null;
    public boolean audioPlaying = false;
    public boolean isReleased = false;
    public AtomicBoolean detectStarted = new AtomicBoolean(false);

    /**
     * Holds the activity weakly so this listener, which is shared with the exit dialog, does not
     * keep a finished activity alive. Clicks are ignored once the activity is gone or finishing.
     */
    public static class CloseClickListener implements View.OnClickListener {
        public WeakReference<DistanceFlashFaceLivenessDetectActivity> activityRef;

        public CloseClickListener(DistanceFlashFaceLivenessDetectActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onClick(View v) {
            DistanceFlashFaceLivenessDetectActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) return;

            if (v.getId() == R.id.ll_detect_close) {
                activity.showExitDialog();
            } else if (v.getId() == R.id.tv_face_dialog_left) {
                if (activity.exitDialog != null) {
                    activity.exitDialog.dismiss();
                }
                EventTracker.project = activity.statName;
                EventReporter.report(EventTracker.Holder.instance.buildEvent("click_cancel_quit", activity.bizToken, activity.livenessType));
                activity.cancelQuitCount++;
                LiveDetectEngine.Holder.INSTANCE.startDetect(activity.surfaceTexture);
                BrightnessHelper.setFullBrightness(activity);
            } else if (v.getId() == R.id.tv_face_dialog_right) {
                if (activity.exitDialog != null) {
                    activity.exitDialog.dismiss();
                }
                EventTracker.project = activity.statName;
                EventReporter.report(EventTracker.Holder.instance.buildEvent("click_confirm_quit", activity.bizToken, activity.livenessType));
                activity.notifyFailed(FailedType.USER_CANCEL);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_distance_flash_liveness;
    }

    @Override
    public void initView() {

        cameraView = findViewById(R.id.liveness_layout_cameraView);
        cameraView.setVisibility(View.VISIBLE);
        cameraView.previewCallback = this;
        cameraView.surfaceCallback = this;
        cameraView.renderer = new CameraRenderer(null, null, this, this);
        cameraView.renderer.renderRequest = cameraView.renderCallback;
        cameraView.setPreserveEGLContextOnPause(true);
        cameraView.setEGLContextClientVersion(2);
        cameraView.setRenderer(cameraView.renderer);
        cameraView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

        radarView = findViewById(R.id.radar_view);
        eggView = findViewById(R.id.egg_view);
        eggView.setProgressCallback(this);

        clickListener = new CloseClickListener(this);

        topTipsTextView = findViewById(R.id.tv_liveness_top_tips);
        statusTipsTextView = findViewById(R.id.tv_status_tips);
        finishTipsTextView = findViewById(R.id.tv_finish_tips);
        poweredByImageView = findViewById(R.id.iv_face_powerby);
        closeImageView = findViewById(R.id.iv_liveness_homepage_close);
        closeLayout = findViewById(R.id.ll_detect_close);
        closeLayout.setOnClickListener(clickListener);

        RelativeLayout root = findViewById(R.id.root);

        statusTipsLayout = findViewById(R.id.rl_status_tips);
        longModeStatusTextView = findViewById(R.id.tv_status_tips_long_mode);
    }

    @Override
    public void initData() {

        useDefaultPrompt = DebugFlags.defaultPrompt;
        LiveDetectEngine.Holder.INSTANCE.previewListener = this;
        bizToken = LiveDetectEngine.Holder.INSTANCE.bizToken;
        config = AppUtils.getConfig(this);
        this.audioPlayer = new AudioPlayer(this);
        eggView.setOffsetOpen(config.offsetOpen);
        livenessType = config.livenessType;
        statusTipsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(statusTextSizeRes));
        finishTipsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(finishTextSizeRes));

        longModeStatusTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(statusTextSizeRes));
        finishTipsTextView.setTextColor(Color.WHITE);
        if (DebugFlags.longTips) {
            TextSizeFitter.fit(longModeStatusTextView, 3, 8);
            TextSizeFitter.fit(finishTipsTextView, 2, 8);
        }

        if (!showPoweredBy) {
            poweredByImageView.setVisibility(View.GONE);
        } else {
            poweredByImageView.setImageDrawable(getResources().getDrawable(poweredByIconRes));
            poweredByImageView.setVisibility(View.VISIBLE);
        }
        String prompt = "";
        if (config.showTopPrompt == 1) {
            if (useDefaultPrompt) {
                prompt = getResources().getString(ResourceLookup.getInstance(context).getStringId(getString(R.string.key_liveness_home_prompt_text)));
            } else {
                prompt = config.topPromptText;
            }
            if (!TextUtils.isEmpty(prompt)) {
                topTipsTextView.setVisibility(View.VISIBLE);
                topTipsTextView.setText(prompt);
                if (topTipsBgColorRes != 0) {
                    topTipsTextView.setBackgroundColor(getResources().getColor(topTipsBgColorRes));
                }
                if (topTipsTextColorRes != 0) {
                    topTipsTextView.setTextColor(getResources().getColor(topTipsTextColorRes));
                }
            }
        }
        updateCloseButton();

        // With config.mute the audio player is dropped, so every voice prompt is silent.
        if (!config.mute) {
            if (customAudioEnabled) {
                applyAudioSetting(customAudioSetting);
            }
        } else {
            this.audioPlayer = null;
        }
        screenRecordMode = config.screenRecordMode;
        // Screen recording is forced off when the device cannot record the screen.
        if (!AppUtils.isScreenRecordSupported(this)) {
            screenRecordMode = 0;
        }

        promptEnabled = AppUtils.getConfig(this).showFlashColor;
        float farMax = config.farMirrorMaxFaceRatio;
        float nearMin = config.nearMirrorMinFaceRatio;
        float nearMax = config.nearMirrorMaxFaceRatio;
        String tag = "farMax:" + farMax + " nearMin:" + nearMin + " nearMax:" + nearMax + " ";
        // A fully expanded fold ignores the configured thresholds. The big egg width is the
        // midpoint of the near range, e.g. (0.6 + 0.7) / 2 = 0.65. The small width uses farMax.
        if (foldState == PhoneFoldState.FULL_EXPAND) {
            farMax = .45f;
            nearMin = .6f;
            nearMax = .7f;
        }
        eggView.setPercentWidthBig((nearMin + nearMax) / 2.0f);
        eggView.setPercentWidthSmall(farMax);


        EventTracker.project = "liveness-sdk";
        EventReporter.report(EventTracker.Holder.instance.buildEvent("enter_page_success", this.bizToken, this.livenessType));
    }

    public static TextView getStatusTextView(DistanceFlashFaceLivenessDetectActivity activity) {
        return DebugFlags.longTips ? activity.longModeStatusTextView : activity.statusTipsTextView;
    }

    /**
     * Null or empty text shows as blank. A color of -1 is Color.WHITE.
     */
    public static void setTipText(DistanceFlashFaceLivenessDetectActivity activity, TextView tipsView, String text, int color) {
        if (TextUtils.isEmpty(text)) {
            tipsView.setText("");
        } else {
            tipsView.setText(text);
        }
        tipsView.setTextColor(color);
    }

    /**
     * Repeat calls return early through isReleased. The flag is set only after every step
     * succeeds; if a step throws, it stays false and a later call runs the whole sequence again.
     */
    public final void release() {
        if (isReleased) {
            return;
        }
        try {
            cameraView.onPause();
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            if (this.audioPlayer != null) {
                this.audioPlayer.release();
            }
            if (eggView != null) {
                eggView.cancelAnimations();
            }
            if (exitDialog != null) {
                exitDialog.dismiss();
            }
            MediaProjectionHolder projectionHolder = MediaProjectionHolder.Holder.instance;
            projectionHolder.release(this);
            isReleased = true;
        } catch (Throwable v) {

        }
    }

    /**
     * Clears every queued handler message, so step, progress or result messages that were posted
     * but not yet handled are dropped. A failure to stop the session is only logged, and the rest
     * of the teardown still runs.
     */
    public final void stopDetect() {
        handler.removeCallbacksAndMessages(null);
        LiveDetectEngine liveness = LiveDetectEngine.Holder.INSTANCE;
        FaceDetecterImpl manager = liveness.detecter;
        try {
            if (manager != null) {
                manager.stopDetect();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        eggView.cancelAnimations();
        if (this.audioPlayer != null) {
            this.audioPlayer.stop();
            this.audioPlayer.playOrStop(-1, null);
        }
    }

    /**
     * Always stops detection first. It fails with GO_TO_BACKGROUND only if the activity is not
     * finishing and isDetectDone is still false. It releases only when the activity is already
     * finishing. Exceptions are swallowed so the lifecycle callback does not throw from here.
     */
    public final void handleBackground() {
        try {
            stopDetect();
            if (!isFinishing() && !isDetectDone) {
                EventTracker.wentBackground = true;
                notifyFailed(FailedType.GO_TO_BACKGROUND);
            }
            if (isFinishing()) {
                release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void updateCloseButton() {
        if (config.showCloseButton) {
            closeImageView.setImageDrawable(getResources().getDrawable(closeIconRes));
            closeLayout.setVisibility(View.VISIBLE);
        } else {
            closeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows only while the run is unfinished and closing is enabled, and never opens a second
     * dialog over a visible one. Showing it stops detection; cancelling restarts it.
     */
    public void showExitDialog() {
        if (!isDetectDone && config.showCloseButton) {
            if (exitDialog == null || !exitDialog.isShowing()) {
                exitDialog = dialogHelper.createExitDialog(!config.horizontalMode, clickListener);
                EventTracker.project = this.statName;
                EventReporter.report(EventTracker.Holder.instance.buildEvent("click_quit_icon", this.bizToken, this.livenessType));
                stopDetect();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10086 with RESULT_OK counts as a grant. Any other code or result takes
        // the refusal path.
        if (requestCode == MediaProjectionHolder.REQUEST_CODE && resultCode == RESULT_OK) {
            EventTracker.project = "liveness-sdk";
            EventReporter.report(EventTracker.Holder.instance.buildEvent("scrn_user_click_yes", bizToken, livenessType));
            isRequestingPermission = false;
            MediaProjectionHolder.Holder.instance.onActivityResult(requestCode, resultCode, data, true);
            LiveDetectEngine.Holder.INSTANCE.startDetect(surfaceTexture);
        } else {
            EventTracker.project = "liveness-sdk";
            EventReporter.report(EventTracker.Holder.instance.buildEvent("scrn_user_click_no", bizToken, livenessType));
            // In mode 1 a refusal is final. The dialog cannot be cancelled, and its button clears
            // the request flag and reports SCRN_AUTHORIZATION_FAIL. Other modes carry on without
            // capture.
            if (screenRecordMode == 1) {
                String message = getResources().getString(permissionDialogMessageRes);
                String buttonText = getResources().getString(permissionDialogButtonRes);
                new AlertDialog.Builder(this).setCancelable(false).setMessage(message)
                        .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setRequestingPermission(DistanceFlashFaceLivenessDetectActivity.this, false);
                                dialog.dismiss();
                                notifyFailed(FailedType.SCRN_AUTHORIZATION_FAIL);
                            }
                        }).create().show();
            } else {
                // screen capture was refused, so protect the window content instead
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                isRequestingPermission = false;
                LiveDetectEngine.Holder.INSTANCE.startDetect(surfaceTexture);
            }
        }
        // Logged on every path, refusals included.
        EventTracker.project = "liveness-sdk";
        EventReporter.report(EventTracker.Holder.instance.buildEvent("scrn_pass_permissions_detect", bizToken, livenessType));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A pause while isRequestingPermission is set does not count as going to background. With
        // config.backgroundCheckOnStop this check moves to onStop.
        if (!isRequestingPermission && !config.backgroundCheckOnStop) {
            handleBackground();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // With config.backgroundCheckOnStop the background check runs here instead of in onPause, so a pause alone
        // does not fail the run.
        if (config.backgroundCheckOnStop) {
            handleBackground();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed, even when no dialog can be shown, so it never leaves the page
        // directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public final void notifyFailed(FailedType type) {
        String name = "";
        // Types not listed here are logged as "fail_detect:" with an empty name, e.g.
        // NO_AUDIO_RECORD_PERMISSION.
        if (type == FailedType.DEVICE_NOT_SUPPORT) {
            name = "camera_fail";
        } else if (type == FailedType.GO_TO_BACKGROUND) {
            name = "go_to_background";
        } else if (type == FailedType.USER_CANCEL) {
            name = "user_cancel";
        } else if (type == FailedType.SCRN_AUTHORIZATION_FAIL) {
            name = "scrn_authorized_fail";
        }
        EventTracker.project = this.statName;
        EventReporter.report(EventTracker.Holder.instance.buildEvent("fail_detect:" + name, bizToken, livenessType));
        FaceLivenessStopDetectType detectType = AppUtils.toStopType(type);
        LiveDetectEngine.Holder.INSTANCE.stopDetect(detectType);
    }

    public static boolean setFinalStep(DistanceFlashFaceLivenessDetectActivity activity, boolean finalStep) {
        return activity.isDetectDone = finalStep;
    }

    public static boolean setRequestingPermission(DistanceFlashFaceLivenessDetectActivity activity, boolean requesting) {
        return activity.isRequestingPermission = requesting;
    }

    public static boolean setLayoutReady(DistanceFlashFaceLivenessDetectActivity activity, boolean ready) {
        return activity.layoutReady = ready;
    }

    /**
     * Receives the preview surface. Message 100 is posted first to size the views. In mode 0,
     * detection starts here only if an earlier message 100 has already set layoutReady; otherwise
     * the 300 ms delayed start queued by message 100 does it.
     */
    public void onSurfaceTextureReady(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
        postMessage(100, new Bundle());
        if (this.screenRecordMode == 0) {
            if (layoutReady) {
                LiveDetectEngine.Holder.INSTANCE.startDetect(this.surfaceTexture);
                detectStarted.set(true);
            }
        } else {
            // Recording mode 1 fails with NO_AUDIO_RECORD_PERMISSION whenever the audio permission is missing,
            // before any screen-capture request is made.
            if (this.screenRecordMode == 1 && !SecurityHelper.hasAudioPermission(this)) {
                this.notifyFailed(FailedType.NO_AUDIO_RECORD_PERMISSION);
                return;
            }
            MediaProjectionHolder projectionHolder = MediaProjectionHolder.Holder.instance;
            // The screen-capture request is made at most once per activity. Before it is made, and
            // while it is pending, this returns without starting; onActivityResult starts
            // detection instead. Once the request has come back, later surfaces fall through and
            // start directly.
            if (projectionHolder.projectionData == null && (!this.screenPermissionRequested || isRequestingPermission)) {
                if (!this.screenPermissionRequested) {
                    EventTracker.project = "liveness-sdk";
                    EventReporter.report(EventTracker.Holder.instance.buildEvent("scrn_enter_permissions_detect", bizToken, livenessType));
                    this.screenPermissionRequested = true;
                    isRequestingPermission = true;
                    projectionHolder.request(this);
                }
                return;
            }
            projectionHolder.request(this);
            LiveDetectEngine.Holder.INSTANCE.startDetect(this.surfaceTexture);
        }
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {

    }

    @Override
    public void onPreviewSizeChanged(int previewWidth, int previewHeight) {

    }

    @Override
    public void onRenderError(Throwable t) {
        // An error from this callback reports LIVENESS_UNKNOWN_ERROR with the throwable's text
        // formatted into the message, an empty delta and no images. Unlike the other results, it
        // is delivered directly rather than through the handler.
        FailedType type = FailedType.LIVENESS_UNKNOWN_ERROR;
        int errcode = type.getOutsideCode();
        String errmsg = String.format(type.getMessage(), AppUtils.getStackTrace(t));
        String bizToken = this.bizToken;
        byte[] delta = "".getBytes();
        if (!isFinishing()) {
            resultCallback.onDetectFinished(errcode, errmsg, bizToken, localFileInfo, delta, null);
            finish();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, int width, int height) {
        CameraRenderer renderer = cameraView.renderer;
        renderer.frameAvailable.set(true);
        // 1.5 bytes per pixel, the size of a 4:2:0 YUV frame; 640x480 needs 460800 bytes. A new
        // buffer is allocated for every frame.
        renderer.frameData = new byte[width * height * 3 / 2];
        renderer.setFrame(data, width, height, null);
        cameraView.requestRender();
    }

    @Override
    public void onQualityError(int qualityResult) {
        Bundle bundle = new Bundle();
        bundle.putInt("qualityResult", qualityResult);
        postMessage(102, bundle);
    }


    @Override
    public void onRefresh() {

    }

    @Override
    public void onProgress(float progress) {
        Bundle bundle = new Bundle();
        bundle.putFloat("progress", progress);
        postMessage(117, bundle);
    }

    public final void postMessage(int what, Bundle bundle) {
        Message message = new Message();
        message.what = what;
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * The bundle takes bizToken as it is now. imageData is whatever onImageData stored last, or
     * null if none has arrived.
     */
    @Override
    public void onDetectFinish(int rescode, String errorMsg, FacelivenessLocalFileInfo fileinfo, byte[] delta, byte[] imagebestface) {
        Bundle bundle = new Bundle();
        bundle.putString("bizToken", bizToken);
        bundle.putInt("errorcode", rescode);
        bundle.putString("errormessage", errorMsg);
        bundle.putByteArray("delta", delta);
        bundle.putSerializable("imagedata", imageData);
        localFileInfo = AppUtils.toLocalFileInfo(fileinfo);
        postMessage(104, bundle);
    }

    /**
     * Steps 16 and 17 set isDetectDone on the caller's thread before the UI message is posted. A
     * back press or background event arriving in between therefore no longer shows the exit dialog
     * or fails the run. currentStep is read by message 102 to choose the quality tip.
     */
    @Override
    public void onStepChanged(int step) {
        currentStep = step;
        // 16: DetectStepFinish, 17: DetectStepWhiteBalance
        if (step == 16) {
            isDetectDone = true;
        } else if (step == 17) {
            this.isDetectDone = true;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("curStep", step);
        postMessage(115, bundle);
    }

    @Override
    public void onActionChanged(int index, int action) {

    }

    @Override
    public void onActionFailed(int failCode, int index) {

    }

    @Override
    public void onImageData(HashMap<String, byte[]> hashMap) {
        imageData = hashMap;
    }

    @Override
    public void onFlashColor(String color) {
        Bundle bundle = new Bundle();
        bundle.putString("color", color);
        postMessage(118, bundle);
    }

    /**
     * Both switches must list the same ordinals: the first picks the key passed to the player, the
     * second the file name. Any other ordinal leaves ttsKey at -1 and nothing plays. audioPath
     * stays null when audioDirPath is empty.
     */
    public final void playAudioPrompt(AudioType audioType) {
        // ordinals 1-4: move forward, move back, approach slowly, hold still
        int ttsKey = -1;
        switch (audioType.ordinal()) {
            case 1:
                ttsKey = ResourceLookup.getInstance(this).getRawId(getResources().getString(R.string.key_distance_move_forward_m4a));
                break;
            case 2:
                ttsKey = ResourceLookup.getInstance(this).getRawId(getResources().getString(R.string.key_distance_move_back_m4a));
                break;
            case 3:
                ttsKey = ResourceLookup.getInstance(this).getRawId(getResources().getString(R.string.key_distance_approach_slowly_m4a));
                break;
            case 4:
                ttsKey = ResourceLookup.getInstance(this).getRawId(getResources().getString(R.string.key_distance_hold_still_m4a));
                break;
        }

        String fileKey = null;
        switch (audioType.ordinal()) {
            case 1:
                fileKey = getResources().getString(R.string.key_distance_move_forward_m4a);
                break;
            case 2:
                fileKey = getResources().getString(R.string.key_distance_move_back_m4a);
                break;
            case 3:
                fileKey = getResources().getString(R.string.key_distance_approach_slowly_m4a);
                break;
            case 4:
                fileKey = getResources().getString(R.string.key_distance_hold_still_m4a);
                break;
        }

        String audioPath = null;
        if (!TextUtils.isEmpty(audioDirPath)) {
            audioPath = audioDirPath + "/" + fileKey + ".m4a";
        }

        if (ttsKey != -1 && audioPlayer != null) {
            audioPlayer.play(ttsKey, audioPath);
        }
    }

    /**
     * Throttles voice prompts. A change of type records the time and plays at once only for
     * SLOWLY_APPROACH and HOLD_ON. Other types play only when the same type comes again at least
     * 500 ms later. Once a type has played, it is not repeated until a different type arrives,
     * because audioPlaying stays true. Example: CLOSER at 0 ms is silent, CLOSER at 600 ms plays,
     * and CLOSER at 1200 ms is silent again.
     */
    public final void requestAudio(AudioType audioType) {
        long currentTime = System.currentTimeMillis();
        if (audioType != this.lastAudioType) {
            this.lastAudioType = audioType;
            this.lastAudioTime = currentTime;
            if (audioType == AudioType.AUDIO_TYPE_SLOWLY_APPROACH || audioType == AudioType.AUDIO_TYPE_HOLD_ON) {
                playAudioPrompt(audioType);
                audioPlaying = true;
            } else {
                audioPlaying = false;
            }
        } else if (currentTime - this.lastAudioTime >= 500 && !audioPlaying) {
            playAudioPrompt(audioType);
            audioPlaying = true;
        }
    }
}
