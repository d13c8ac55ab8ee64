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
import com.megvii.lv5.b4;
import com.megvii.lv5.c;
import com.megvii.lv5.d;
import com.megvii.lv5.e2;
import com.megvii.lv5.h6;
import com.megvii.lv5.i1;
import com.megvii.lv5.l1;
import com.megvii.lv5.m0;
import com.megvii.lv5.n1;
import com.megvii.lv5.o1;
import com.megvii.lv5.p1;
import com.megvii.lv5.q1;
import com.megvii.lv5.q3;
import com.megvii.lv5.r1;
import com.megvii.lv5.s0;
import com.megvii.lv5.s1;
import com.megvii.lv5.t0;
import com.megvii.lv5.t1;
import com.megvii.lv5.w3;
import com.megvii.lv5.x0;
import com.megvii.lv5.x1;
import com.megvii.lv5.y0;
import com.megvii.lv5.y3;

public class LoadingActivity extends Activity implements View.OnClickListener {

    public String bizToken;
    public Context appContext;
    public ProgressBar progressBar;
    public TextView loadingText;
    public RelativeLayout closeLayout;
    public AlertDialog quitDialog = null;

    public static l1 livenessEngine;
    public static FaceLiveDetectPrivateConfig privateFaceConfig;
    public static FaceLiveDetectConfig faceConfig;

    //标志此次传入的配置文件类型（私有化/非私有化），true代表私有化sdk,false代表非私有化sdk
    public static boolean usePrivateConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        // Reads whichever static config matches usePrivateConfig; a missing token falls back to
        // "default-token".
        if (usePrivateConfig) {
            if (privateFaceConfig == null || privateFaceConfig.getBiztoken() == null) {
                bizToken = "default-token";
            } else {
                bizToken = privateFaceConfig.getBiztoken();
            }
            q3.c(this, privateFaceConfig.getLanguage());
        } else {
            if (faceConfig == null || faceConfig.getBizToken() == null) {
                bizToken = "default-token";
            } else {
                bizToken = faceConfig.getBizToken();
            }
            q3.c(this, faceConfig.getLanguage());
        }

        appContext = getApplicationContext();
        progressBar = findViewById(R.id.progressBar);
        //进度条可见
        progressBar.setVisibility(View.VISIBLE);
        loadingText = findViewById(R.id.tv_loading);
        loadingText.setText(y3.a(this).d(getString(R.string.key_liveness_home_loading_page_text)));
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

        int loadingIconId = y3.a(this).b(getString(R.string.key_liveness_loading_icon));
        Drawable loadingIconDrawable = getResources().getDrawable(loadingIconId);
        // The custom icon and its rotation apply only when the drawable resolves.
        if (loadingIconDrawable != null) {
            //设置进度条图片
            progressBar.setIndeterminateDrawable(loadingIconDrawable);
            progressBar.startAnimation(rotateAnimation);
        }

        // onCreate already runs on the UI thread, so s1 runs at once, before the SDK call below.
        runOnUiThread(new s1(this));


        // 获取相关数据（eg: 传递一些参数）,并调用sdk接口进行相关操作。
        if (usePrivateConfig) {
            e2 sdkConfig = q3.a(privateFaceConfig);
            sdkConfig.h = d.a(appContext, privateFaceConfig.getMediaResourcePath());
            n1 resultListener = new n1(this);
            o1 failCallback = new o1(this);
            p1 authCallback = null;
            // An auth callback exists only when livenessEngine was set; the non-private branch
            // always passes null.
            if (livenessEngine != null){
                authCallback = new p1(this);
            }
            boolean unusedFlag = y0.v;
            // Gets the application context, not this activity.
            y0.j.a.a(appContext.getApplicationContext(), sdkConfig, resultListener, failCallback, authCallback);
        } else {
            e2 sdkConfig = q3.a(faceConfig);
            sdkConfig.h = d.a(appContext, null);
            q1 resultListener = new q1(this);
            r1 failCallback = new r1(this);
            p1 authCallback = null;
            boolean unusedFlag = y0.v;
            y0.j.a.a(appContext.getApplicationContext(), sdkConfig, resultListener, failCallback, authCallback);
        }
        // the cast selects the nested type c.a, whose static field a shadows nothing
        c.a = "liveness-sdk";
        // Static field access through a null-typed reference never dereferences it, so no
        // NullPointerException.
        b4.a(((c.a) null).a.a("enter_loading_page", bizToken, 4));
    }

    /**
     * Opened by both back press and the close icon; logs the click before building the dialog.
     */
    public final void showQuitDialog(Context context, String desp) {
        c.a = "liveness-sdk";
        b4.a(((c.a) null).a.a("click_quit_icon", bizToken, 4));
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // Not cancelable, so back or an outside touch cannot dismiss it; one button must be
        // pressed.
        alertDialogBuilder.setMessage(desp).setCancelable(false).setPositiveButton(getString(R.string.face_loadingpage_dialog_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                c.a = "liveness-sdk";
                // The tracker is fetched once and reused for both events; c.a is reset before
                // each.
                c tracker = ((c.a) null).a;
                b4.a(tracker.a("click_confirm_quit", bizToken, 4));
                c.a = "liveness-sdk";
                b4.a(tracker.a("cancel_loading:user_cancel", bizToken, 4));
                if (usePrivateConfig) {
                    ((x0.a) null).a.a(FailedType.USER_CANCEL);
                } else {
                    t0 detectCallback = ((t0.a) null).a;
                    FailedType failedType = FailedType.USER_CANCEL;
                    // The cancellation is reported only when c, a host and f are all present.
                    if (detectCallback.c != null) {
                        FaceLiveDetectConfig detectConfig = detectCallback.g;
                        if (detectConfig != null && detectConfig.getHost() != null && detectCallback.f != null) {
                            try {
                                // Native libraries must load before the FaceDelta call; a load
                                // failure is caught below.
                                System.loadLibrary("yljzface");
                                System.loadLibrary("finauthlivenessv5");
                                String deltaInput = w3.a(detectCallback.c, detectCallback.f);
                                byte[] deltaWithoutVideo = FaceDelta.getDeltaWithoutVideo(b4.a(), deltaInput, "");
                                if (detectCallback.g.getMode() == 5) {
                                    // Flag 0 is Base64.DEFAULT, which wraps lines and appends a
                                    // newline.
                                    String deltaBase64 = Base64.encodeToString(deltaWithoutVideo, 0);
                                    t0 unusedCallback = x1.b;
                                    i1 uploader = x1.a.a.a_4;
                                    // With no uploader the report is skipped, but the callback
                                    // below still fires.
                                    if (uploader != null) {
                                        String token = detectCallback.f;
                                        s0 uploadListener = new s0(detectCallback);
                                        ((h6) uploader).a(token, 2, deltaBase64, uploadListener);
                                    }
                                } else {
                                    m0.a().a(detectCallback.c, detectCallback.g.getHost(), detectCallback.f, 2, deltaWithoutVideo, null);
                                }
                            } catch (Throwable ignored) {
                                // failures while reporting the cancellation are ignored
                            }
                        }
                    }
                    // Always reached, whether the report ran, was skipped or threw.
                    detectCallback.a(failedType.getOutsideCode(), failedType.getMessage());
                }
                // Finishes first; the dialog is dismissed while the activity is closing.
                finish();
                dialog.dismiss();
            }
        }).setNegativeButton(getString(R.string.face_loadingpage_dialog_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Only logs the choice; loading continues.
                c.a = "liveness-sdk";
                b4.a(((c.a) null).a.a("click_cancel_quit", bizToken, 4));
                dialog.dismiss();
            }
        });
        quitDialog = alertDialogBuilder.create();
        quitDialog.show();
    }

    @Override
    public void onBackPressed() {
        showQuitDialog(LoadingActivity.this, getString(R.string.face_loadingpage_dialog_tips));
    }

    @Override
    public void onClick(View v) {
        showQuitDialog(LoadingActivity.this, getString(R.string.face_loadingpage_dialog_tips));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        faceConfig = null;
        privateFaceConfig = null;
        livenessEngine = null;
    }

    /**
     * Callable from any thread; t1 runs on the UI thread.
     */
    public static void runOnMainThread(LoadingActivity activity) {
        activity.runOnUiThread(new t1(activity));
    }
}
