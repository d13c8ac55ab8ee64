/*
 * Starts a liveness detection run from a caller-supplied config and exposes a few fixed SDK facts.
 * startDetect first stores the callbacks on a process-wide config holder. It then copies every
 * caller setting into an internal config object and hands control either to a loading activity or
 * straight to the detection engine. The manager instance, the config holder and
 * LivenessCore.manager are all shared statics, so a later call replaces the callbacks and config
 * of an earlier one. A started flag in DetectSession makes any later call return without doing
 * anything once it has been set.
 */
package com.megvii.lv5.sdk.manager;

import android.content.Context;
import android.content.Intent;

import com.evvemex.lv5.sdk.loading.LoadingActivity;
import com.evvemex.lv5.sdk.manager.FaceLiveDetectPrivateConfig;
import com.evvemex.lv5.sdk.manager.FaceLiveLivenessTypeE;
import com.evvemex.lv5.sdk.manager.FaceLiveTipsShowMode;
import com.evvemex.lv5.sdk.utils.FailedType;
import com.megvii.lv5.ActionEvent;
import com.megvii.lv5.LiveDetectEngine;
import com.megvii.lv5.DetectParams;
import com.megvii.lv5.DetectParamsFactory;
import com.megvii.lv5.DeviceInfoCollector;
import com.megvii.lv5.ConfigHolderFacade;
import com.megvii.lv5.ConfigResultEvent;
import com.megvii.lv5.DetectSession;
import com.megvii.lv5.LivenessCore;
import com.megvii.lv5.MegLiveManagerBase;
import com.megvii.lv5.PrefsHelper;
import com.megvii.lv5.ResultEvent;
import com.megvii.lv5.sdk.listener.GetConfigCallback;
import com.megvii.lv5.sdk.result.LivenessFileResult;

public class MegLivePrivateManager extends MegLiveManagerBase {

    /**
     * One shared holder instance. startDetect writes the callbacks onto it and passes the same
     * object to the core, the loading activity and the config result event, so all of them see the
     * same listener.
     */
    private static ConfigHolderFacade mManager = ConfigHolderFacade.SingletonHolder.INSTANCE;

    /**
     * The JVM creates the instance the first time this class is accessed, and class initialisation
     * makes that creation thread-safe without explicit locking.
     */
    public static final class InstanceHolder {
        public static final MegLivePrivateManager instance = new MegLivePrivateManager();
    }

    /**
     * Kept private so that InstanceHolder.instance is the only instance.
     */
    private MegLivePrivateManager() {
    }

    /**
     * 获取 MegLivePrivateManager 实例的静态工厂方法
     *
     * @return MegLivePrivateManager 实例
     */
    public static MegLivePrivateManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 获取编译信息
     *
     * @return 编译信息
     */
    @Override
    public String getBuildInfo() {
        // Returns a constant string; nothing here computes it at runtime.
        return "1bbdc805cb415085dcd0ac1066568f9aa10ba6f8,53,20250228103318";
    }

    /**
     * 获取 SDK 日志
     *
     * @return SDK 日志
     */
    public String getSDKLog() {
        // This class always returns an empty string.
        return "";
    }

    /**
     * 获取活体文件
     *
     * @param dirPath 文件路径
     * @return LivenessFileResult 对象
     */
    public LivenessFileResult getLivenessFiles(String dirPath, String livenessId) {
        // Asks the core for the JSON string stored for this directory and liveness id, then lets
        // PrefsHelper turn that string into the result object.
        String str = LivenessCore.manager.getConfigJson(dirPath, livenessId);
        return PrefsHelper.toLivenessFileResult(str);
    }

    /**
     * 获取版本信息
     *
     * @return 版本信息
     */
    @Override
    public String getVersion() {
        return "MegLiveStill 5.8.1A";
    }

    /**
     * Callbacks are stored before any check, so they are already in place on every return path
     * below, including the failure paths.
     */
    public void startDetect(Context context, MegLiveDetectPrivateConfig config,
                            GetConfigCallback getConfigCallback, MegLiveDetectPrivateListener listener) {
        // 注册相关回调
        mManager.configCallback = getConfigCallback;
        mManager.privateListener = listener;
        // 装配内部使用的配置类数据
        FaceLiveDetectPrivateConfig faceLiveConfig = null;
        // A null config leaves faceLiveConfig null; that case is reported only after the started
        // guard further down.
        if (config != null) {
            faceLiveConfig = new FaceLiveDetectPrivateConfig();
            faceLiveConfig.setUrl(config.getUrl());             // 网络请求 url
            faceLiveConfig.setBiztoken(config.getBiztoken());
            faceLiveConfig.setMode(config.getMode());            // 业务类型
            faceLiveConfig.setModelPath(config.getModelPath());            // 模型文件目录
            faceLiveConfig.setMediaResourcePath(config.getMediaResourcePath());
            faceLiveConfig.setLanguage(config.getLanguage());              // SDK UI 交互的语言选择
            faceLiveConfig.setShowLogo(config.isShowLogo());               // 是否显示 logo。
            faceLiveConfig.setAutoAdjustVolume(config.isAutoAdjustVolume());       // 是否自动调整媒体音量。
            faceLiveConfig.setSuggestVolume(config.getSuggestVolume());         // 媒体音量建议值。
            faceLiveConfig.setVerticalDetection(config.getVerticalDetection());    // 竖屏检测。
            faceLiveConfig.setMediaProjection(config.getMediaProjection());      // 屏幕检测配置。
            // The liveness type is converted by its index, so both types must use the same
            // indices; a null type stays null.
            faceLiveConfig.setLivenessType(config.getLivenessType() == null ? null : FaceLiveLivenessTypeE.valueOf(config.getLivenessType().getIndex())); // 设置活体检测类型
            // The tips mode is looked up by constant name, so both types must keep matching
            // constant names; a null mode stays null.
            faceLiveConfig.setTipsMode(config.getTipsMode() == null ? null : FaceLiveTipsShowMode.valueOf(config.getTipsMode().name()));        // 设置页面上的提示模式。
            faceLiveConfig.setFlashLight(config.isFlashLight());            // 是否开启闪光检测。
            faceLiveConfig.setScreenCaptureDisable(config.isScreenCaptureDisable());  // 是否禁止屏幕采集功能。
            faceLiveConfig.setSDKlogUnEncryped(config.isSDKlogUnEncryped());      // 是否采集未加密的 SDK 日志。
            faceLiveConfig.setLivenessTimeout(config.getLivenessTimeout());          // 活体超时时间
            faceLiveConfig.setLivenessActionCount(config.getLivenessActionCount());    // 随机动作的个数
            faceLiveConfig.setActionLiveTypeList(config.getActionLiveTypeList());      // 随机动作的集合
            faceLiveConfig.setFlashLivenessTimeout(config.getFlashLivenessTimeout());    // 闪光模式, 单个颜色检测的超时时间
            faceLiveConfig.setFlashColorCount(config.getFlashColorCount());         // 闪光模式, 闪动颜色的总次数
            faceLiveConfig.setLivenessActiveType(config.getLivenessMegliveType());    // 主动活体检测类型
            faceLiveConfig.setInitiativeLivenessActionCount(config.getInitiativeLivenessActionCount()); // 主动活体的动作个数
            faceLiveConfig.setLivenessActiveTypes(config.getLivenessMegliveTypes());     // 主动活体检测类型集合
            faceLiveConfig.setInitiativeLivenessTimeout(config.getInitiativeLivenessTimeout());   // 主动活体的动作超时时间
            faceLiveConfig.setInitiativeLivenessFlashTimeout(config.getInitiativeLivenessFlashTimeout()); // 主动活体的闪光颜色超时时间
            faceLiveConfig.setInitiativeFlashColorCount(config.getInitiativeFlashColorCount());    // 主动活体的闪光颜色个数
            faceLiveConfig.setDistanceStepTimeout(config.getDistanceStepTimeout());      // 距离模式-单动作的超时时间
            faceLiveConfig.setDistanceFlashColorCount(config.getDistanceFlashColorCount());    // 距离模式-闪光颜色个数
            faceLiveConfig.setDistanceFlashStepTimeout(config.getDistanceFlashStepTimeout());   // 距离模式-闪光颜色超时时间
            faceLiveConfig.setEnterLoadingPage(config.isEnterLoadingPage());         // 是否进入 loading 页面
            faceLiveConfig.setMute(config.isMute());      // 是否静音
            faceLiveConfig.setLandscape(config.isLandscape());    // 是否开启横屏检测。
        }
        // The core is given the shared holder before validation, so the core already references it
        // when notifyFailure is called below.
        LivenessCore manager = LivenessCore.manager;
        manager.configHolder = mManager;
        // A null context fails with ILLEGAL_PARAMETER and "Context" formatted into the message.
        // This return comes before the started flag is set, so a later call can still start.
        if (context == null) {
            FailedType fobid = FailedType.ILLEGAL_PARAMETER;
            manager.notifyFailure(fobid.getOutsideCode(), String.format(fobid.getMessage(), "Context"));
            return;
        }
        // Storing the application context keeps the shared core from holding on to the caller's
        // Activity.
        manager.appContext = context.getApplicationContext();
        // 防止重复启动检测
        synchronized (manager) {
            if (DetectSession.started) {
                return;
            }
            DetectSession.started = true;
        }
        // The null-config failure is reported after the started flag has been set.
        if (faceLiveConfig == null) {
            FailedType fobid = FailedType.ILLEGAL_PARAMETER;
            manager.notifyFailure(fobid.getOutsideCode(), String.format(fobid.getMessage(), "FaceLiveDetectPrivateConfig"));
            return;
        }
        manager.privateConfig = faceLiveConfig;
        // The media resource path is used for both mediaResourcePath and resourcePath.
        manager.settings.mediaResourcePath = faceLiveConfig.getMediaResourcePath();
        manager.settings.language = faceLiveConfig.getLanguage();
        manager.settings.resourcePath = faceLiveConfig.getMediaResourcePath();

        // On the loading-page path, the config and the holder reach LoadingActivity through static
        // fields, which must be set before startActivity. FLAG_ACTIVITY_NEW_TASK is required
        // because the activity is started from an application context rather than an Activity.
        if (manager.privateConfig.isEnterLoadingPage()) {
            Context appContext = manager.appContext;
            Intent intent = new Intent(appContext, LoadingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            LoadingActivity.privateFaceConfig = faceLiveConfig;
            LoadingActivity.livenessEngine = mManager;
            LoadingActivity.usePrivateConfig = true;
            appContext.startActivity(intent);
            return;
        }

        // On the direct path, engine parameters are built from the internal config, and device
        // info collected with the media resource path is attached to them.
        DetectParams baseConfig = DetectParamsFactory.create(faceLiveConfig);
        baseConfig.deviceInfo = DeviceInfoCollector.collect(manager.appContext, faceLiveConfig.getMediaResourcePath());
        // The result event receives the caller's original context, while the engine gets the
        // application context.
        ResultEvent resultEvent = new ResultEvent(manager, context, faceLiveConfig);
        ActionEvent actionEvent = new ActionEvent(manager);
        ConfigResultEvent cfgResultEvent = new ConfigResultEvent(manager, mManager);
        // The engine starts with the application context, the parameters and the three event
        // objects, which all share the same core.
        LiveDetectEngine.Holder.INSTANCE.start(context.getApplicationContext(), baseConfig, resultEvent, actionEvent, cfgResultEvent);
    }

}
