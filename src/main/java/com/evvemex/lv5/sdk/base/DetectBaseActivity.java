/*
 * Shared setup for the liveness detection screens. onCreate reads the fold state, the result
 * manager, and the logo and volume settings from engine singletons, and resolves colour, drawable
 * and string ids by name. It then sets the subclass's layout and calls initView, then initData, so
 * subclasses read the public fields this setup fills. getQualityTip maps detector quality codes to
 * string names, applyAudioSetting scales the music stream, and the nested ExitDialogHelper builds
 * a two-button exit dialog in code.
 */
package com.evvemex.lv5.sdk.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvemex.lv5.sdk.R;
import com.evvemex.lv5.sdk.bean.FaceliveLocalFileInfo;
import com.evvemex.lv5.sdk.manager.FaceLiveDetectConfig;
import com.evvemex.lv5.sdk.manager.FaceLiveDetectPrivateConfig;
import com.evvemex.lv5.sdk.utils.PhoneFoldState;
import com.megvii.lv5.DebugFlags;
import com.megvii.lv5.DetectManager;
import com.megvii.lv5.DimensUtil;
import com.megvii.lv5.DisplayInfo;
import com.megvii.lv5.FoldStateMonitor;
import com.megvii.lv5.LiveDetectEngine;
import com.megvii.lv5.LivenessCore;
import com.megvii.lv5.LivenessManager;
import com.megvii.lv5.ResourceLookup;

/**
 * Base of the detection screens: keeps the screen on, resolves the app's liveness colours,
 * icons and text sizes, applies the volume setting, and builds the exit dialog. The result goes to
 * the engine's result manager.
 */
public abstract class DetectBaseActivity extends Activity {

    /**
     * Voice prompts, in the order the screens switch on.
     */
    public enum AudioType {
        AUDIO_TYPE_NONE,
        AUDIO_TYPE_CLOSER,
        AUDIO_TYPE_FARER,
        AUDIO_TYPE_SLOWLY_APPROACH,
        AUDIO_TYPE_HOLD_ON
    }

    public Context context;
    /**
     * Stays Normal until onCreate copies the monitor's current state.
     */
    public PhoneFoldState foldState = PhoneFoldState.Normal;
    public LivenessManager resultCallback;
    public FaceliveLocalFileInfo localFileInfo;
    /**
     * Set only from the private config and null otherwise; ActionLivenessActivity then passes no
     * file path for sounds.
     */
    public String audioDirPath;
    public AlertDialog exitDialog;
    public ExitDialogHelper dialogHelper;
    public boolean isRequestingPermission = false;
    public boolean showPoweredBy;
    public boolean customAudioEnabled;
    public float customAudioSetting;
    /**
     * These ids are filled in onCreate, before setContentView. Where this code checks an id, 0
     * means the resource is missing.
     */
    public int promptTextColorRes;
    public int topTipsBgColorRes;
    public int topTipsTextColorRes;
    public int closeIconRes;
    public int flashCloseIconRes;
    public int poweredByIconRes;
    public int statusTextSizeRes;
    public int finishTextSizeRes;
    public int permissionDialogMessageRes;
    public int permissionDialogButtonRes;

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initData();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, so all window setup precedes the
        // layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;
        DisplayInfo.init(this);
        foldState = FoldStateMonitor.getInstance().foldState;
        // The result manager comes from the engine's singleton holder; subclasses hand their
        // result to it.
        resultCallback = LiveDetectEngine.Holder.INSTANCE.resultManager;
        FaceLiveDetectConfig config = DetectManager.session.config;
        FaceLiveDetectPrivateConfig privateConfig = LivenessCore.manager.privateConfig;
        // The private config wins when the API-key flag is set and the config exists; otherwise
        // the session config is used. With neither, the flags stay false and the volume stays 0.
        if (DebugFlags.useApiKey && privateConfig != null) {
            showPoweredBy = privateConfig.isShowLogo();
            customAudioEnabled = privateConfig.isAutoAdjustVolume();
            customAudioSetting = privateConfig.getSuggestVolume();
            audioDirPath = privateConfig.getMediaResourcePath();
        } else if (config != null) {
            showPoweredBy = config.isShowLogo();
            customAudioEnabled = config.isAutoAdjustVolume();
            customAudioSetting = config.getSuggestVolume();
        }
        // Names are resolved at runtime, so resources supplied by the app under these names take
        // effect.
        ResourceLookup resources = ResourceLookup.getInstance(this);
        promptTextColorRes = resources.getId("livenessV5HomeNormalRemindTextColor", "color");
        topTipsBgColorRes = resources.getId("livenessV5HomeCustomPromptBackgroundColor", "color");
        topTipsTextColorRes = resources.getId("livenessV5HomeCustomPromptTextColor", "color");
        closeIconRes = resources.getDrawableId("liveness_home_close");
        flashCloseIconRes = resources.getDrawableId("liveness_home_close_white");
        poweredByIconRes = resources.getDrawableId("liveness_home_agreement");
        permissionDialogMessageRes = resources.getStringId("livenessHomeScrnAuthorizedRejectText");
        permissionDialogButtonRes = resources.getStringId("livenessHomeScrnAuthorizedRejectButtonText");
        // The text size ids come straight from the SDK's R rather than by name.
        statusTextSizeRes = R.dimen.face_liveness_status_text_size;
        finishTextSizeRes = R.dimen.face_liveness_finish_text_size;
        dialogHelper = new ExitDialogHelper(this);
        // The layout and subclass hooks run last, so initView and initData can read every field
        // set above.
        setContentView(getLayoutId());
        initView();
        initData();
    }

    /**
     * Sets the media volume to the suggested share of its maximum (0 to 1).
     */
    public void applyAudioSetting(float suggestVolume) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // The share is clamped to 0 through 1 and then rounded. With max 15: 0.6 gives 9, 1.4
            // gives 15, and -0.2 gives 0. Flags 0 change the level without extra behaviour.
            // Nothing happens without an AudioManager.
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(max * Math.min(1f, Math.max(0f, suggestVolume))), 0);
        }
    }

    /**
     * The tip for a face quality code from the detector. Quality 2 (face outside the frame) asks
     * for the frame while a mirror step (1 or 4) runs.
     */
    public String getQualityTip(int quality, int step) {
        String name;
        // An unknown code returns "" without any lookup.
        switch (quality) {
            case 1:
                name = "livenessV5HomePromptNoFaceText";
                break;
            case 2:
                // For example, quality 2 at step 4 gives the in-bounding-box text, and at step 2
                // the face-location text.
                name = step == 1 || step == 4 ? "livenessV5HomePromptFrontalFaceInBoundingBoxText" : "livenessV5HomePromptFaceLocationText";
                break;
            case 3:
                name = "livenessV5HomePromptFrontalFaceText";
                break;
            case 4:
                name = "livenessV5HomePromptBrighterText";
                break;
            case 5:
                name = "livenessV5HomePromptDarkerText";
                break;
            case 6:
                name = "livenessV5HomePromptOcclusionText";
                break;
            case 7:
                name = "livenessV5HomePromptMultiplayerText";
                break;
            case 8:
                name = "livenessV5HomePromptCloserText";
                break;
            case 9:
                name = "livenessV5HomePromptFurtherText";
                break;
            case 10:
                name = "livenessV5HomePromptStayStillText";
                break;
            case 11:
                name = "livenessV5HomePromptNoEyesOcclusionText";
                break;
            case 12:
                name = "livenessV5HomePromptNoMouthOcclusionText";
                break;
            case 13:
                name = "livenessV5HomePromptMaskText";
                break;
            default:
                return "";
        }
        // A name with no resource gives id 0 and an empty tip, not a lookup failure.
        int id = ResourceLookup.getInstance(this).getStringId(name);
        return id == 0 ? "" : getString(id);
    }

    /**
     * Builds the exit dialog: a question and two buttons, tv_face_dialog_left (go on) and
     * tv_face_dialog_right (quit), both handled by the screen's listener.
     */
    public static class ExitDialogHelper {
        public final Activity activity;

        public ExitDialogHelper(Activity activity) {
            this.activity = activity;
        }

        /**
         * portrait picks the title text. The two buttons sit side by side below the title, and the
         * content has 16 dp padding.
         */
        public AlertDialog createExitDialog(boolean portrait, View.OnClickListener listener) {
            ResourceLookup resources = ResourceLookup.getInstance(activity);
            int padding = DimensUtil.dp2px(activity, 16f);
            LinearLayout content = new LinearLayout(activity);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setPadding(padding, padding, padding, padding);
            TextView title = new TextView(activity);
            title.setText(text(resources.getStringId(portrait ? "livenessV5ExitTitlePromptText" : "livenessV5ExitTitlePromptRightPoseText")));
            title.setTextColor(Color.BLACK);
            title.setGravity(Gravity.CENTER);
            content.addView(title);
            LinearLayout buttons = new LinearLayout(activity);
            buttons.setPadding(0, padding, 0, 0);
            buttons.addView(button(R.id.tv_face_dialog_left, resources.getStringId("livenessV5HomeExitPopupwindowCancelText"),
                    resources.getId("livenessV5ExitLeftPromptColor", "color"), listener));
            buttons.addView(button(R.id.tv_face_dialog_right, resources.getStringId("livenessV5HomeExitPopupwindowSureText"),
                    resources.getId("livenessV5ExitRightPromptColor", "color"), listener));
            content.addView(buttons);
            // Not cancelable, so the back key or an outside touch can't dismiss it; only the
            // listener can. It is shown before it is returned.
            AlertDialog dialog = new AlertDialog.Builder(activity).setView(content).setCancelable(false).create();
            dialog.show();
            return dialog;
        }

        public TextView button(int id, int textId, int colorId, View.OnClickListener listener) {
            TextView button = new TextView(activity);
            button.setId(id);
            button.setText(text(textId));
            button.setGravity(Gravity.CENTER);
            int padding = DimensUtil.dp2px(activity, 10f);
            button.setPadding(padding, padding, padding, padding);
            // A colour id of 0 falls back to black.
            button.setTextColor(colorId == 0 ? Color.BLACK : activity.getResources().getColor(colorId));
            button.setOnClickListener(listener);
            // Width 0 with weight 1 gives each button an equal share of the row.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            // Half the padding on each side leaves a full-padding gap between the two buttons.
            params.setMargins(padding / 2, 0, padding / 2, 0);
            button.setLayoutParams(params);
            return button;
        }

        public String text(int id) {
            // Id 0 gives empty text.
            return id == 0 ? "" : activity.getString(id);
        }
    }
}
