/*
 * Splits a recorded liveness file into separate image and video files, and starts the detection
 * activity that matches a liveness type. parseRecordFile loads two native libraries, decodes the
 * whole file with the API key, and reads a length-prefixed JSON header. It then copies each listed
 * entry's bytes, in header order, into its own file in the source file's directory. The result is
 * a LivenessParseResult with a numeric code, the liveness type and the written paths.
 * startLivenessActivity reads the stored config and records the media projection and tips mode in
 * shared holders, then opens either the grant screen or one of four detection activities.
 */
package com.megvii.lv5;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evvemex.lv5.lib.jni.FaceDelta;
import com.evvemex.lv5.sdk.bean.FaceliveLocalFileInfo;
import com.evvemex.lv5.sdk.detect.action.ActionLivenessActivity;
import com.evvemex.lv5.sdk.detect.actionflash.ActionFlashLivenessActivity;
import com.evvemex.lv5.sdk.detect.color.FlashLivenessActivity;
import com.evvemex.lv5.sdk.detect.distance.DistanceFlashFaceLivenessDetectActivity;
import com.evvemex.lv5.sdk.detect.guide.GrantActivity;
import com.evvemex.lv5.sdk.manager.FaceLiveDetectConfig;
import com.evvemex.lv5.sdk.manager.FaceLiveDetectPrivateConfig;
import com.evvemex.lv5.sdk.manager.FaceLiveTipsShowMode;
import com.evvemex.lv5.sdk.utils.FailedType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LivenessManager {
    public abstract void onDetectFinished(int errorCode, String errorMessage, String token, FaceliveLocalFileInfo faceliveLocalFileInfo, byte[] delta, HashMap<String, byte[]> fileBytes);

    public abstract void onDetectFailed(FailedType failedType, String info, FaceliveLocalFileInfo faceliveLocalFileInfo, byte[] delta, HashMap<String, byte[]> fileBytes);

    public ResultHolder bridge = new ResultHolder();

    /**
     * Returns 2100 for an empty path or a missing file and 2000 for an empty key, all before any
     * library loads. An empty path is checked first, so it gives 2100 even when the key is also
     * empty. Later failures are carried in parseState.code.
     */
    public LivenessParseResult parseRecordFile(String filePath, String apiKey) {
        LivenessParseResult parseResult;
        if (TextUtils.isEmpty(filePath)) {
            return new LivenessParseResult(2100);
        } else if (TextUtils.isEmpty(apiKey)) {
            return new LivenessParseResult(2000);
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return new LivenessParseResult(2100);
        }
        ParseState parseState;
        boolean libraryLoaded;
        try {
            // Both libraries must load before decoding. Any Throwable here, including
            // UnsatisfiedLinkError, gives code 3000 and the file is never read.
            System.loadLibrary("yljzface");
            System.loadLibrary("finauthlivenessv5");
            libraryLoaded = true;
        } catch (Throwable th) {
            libraryLoaded = false;
        }
        if (!libraryLoaded) {
            parseState = new ParseState(3000);
        } else {
            parseState = new ParseState();
            try {
                String parent = file.getParent();
                FileInputStream fileInputStream = new FileInputStream(file);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // The whole file is read into memory in 100 KB chunks, because decodeParameter
                // takes a single byte array.
                byte[] buffer = new byte[102400];
                while (true) {
                    int read = fileInputStream.read(buffer);
                    if (read <= 0) {
                        break;
                    }
                    byteArrayOutputStream.write(buffer, 0, read);
                }
                byteArrayOutputStream.flush();
                byteArrayOutputStream.close();
                fileInputStream.close();
                byte[] decodeBuffer = byteArrayOutputStream.toByteArray();
                // The useApiKey flag and the key go to decodeParameter; everything after this line
                // reads only its output.
                byte[] encryptBytes = FaceDelta.decodeParameter(DebugFlags.useApiKey, apiKey, decodeBuffer);
                ByteArrayInputStream inputStream = new ByteArrayInputStream(encryptBytes);
                // 4-byte length prefix, then the JSON header describing the packed files
                byte[] intbyte = new byte[4];
                inputStream.read(intbyte);
                int infoLength = AppUtils.bytesToInt(intbyte);
                // A negative length, or one longer than the bytes left, becomes an IOException and
                // code 2000 instead of a bad allocation or a short header.
                if (infoLength < 0 || infoLength > inputStream.available()) {
                    throw new IOException("invalid header length: " + infoLength);
                }
                byte[] infobyte = new byte[infoLength];
                inputStream.read(infobyte);
                String result = new String(infobyte);
                JSONObject fileInfoJson = new JSONObject(result);
                parseState.livenessType = fileInfoJson.optString("livenessType") + "";
                JSONArray records = fileInfoJson.optJSONArray("file");
                // Without a "file" array the code is 3000 and no files are written.
                if (records == null) {
                    parseState.code = 3000;
                } else {
                    RecordFile[] recordFiles = new RecordFile[records.length()];
                    int imageCount = 0;
                    int videoCount = 0;
                    for (int i = 0; i < records.length(); i++) {
                        JSONObject json = records.getJSONObject(i);
                        String type = json.optString("fileType", "");
                        String action = json.optString("actionType", "");
                        boolean isScreenRecord = json.optBoolean("isScreenRecord", false);
                        int length = json.optInt("length");
                        String name;
                        // File names come from counters, not the header. Images become image1.jpg,
                        // image2.jpg and so on. Other entries become video1.mp4 and onward, except
                        // screen recordings, which are all written to screen_video.mp4.
                        if ("image".equals(type)) {
                            imageCount++;
                            name = "image" + imageCount + ".jpg";
                        } else {
                            if (isScreenRecord) {
                                name = "screen_video.mp4";
                            } else {
                                videoCount++;
                                name = "video" + videoCount + ".mp4";
                            }
                        }
                        // The buffer is capped at the entry's length so the copy stops exactly at
                        // the end of the entry and leaves the next entry's bytes in the stream. A
                        // negative length makes this allocation throw, and the generic catch turns
                        // that into 2000.
                        byte[] bs = new byte[102400 < length ? 102400 : length];
                        File outputFile = new File(parent, name);
                        // An existing file with the same name is deleted first; whether the delete
                        // worked is only logged.
                        if (outputFile.exists()) {
                            boolean deleted = outputFile.delete();
                            LogUtil.log("recordFinish", "file delete " + outputFile.getPath() + ":" + deleted);
                        }
                        FileOutputStream outputStream = new FileOutputStream(outputFile);
                        // For a length of 250000, two reads of 102400 leave 45200, the buffer
                        // shrinks to 45200, and the third read brings the length to 0. A length of
                        // 0 reads nothing and stops at once. A stream that ends early stops the
                        // loop and leaves a partial file.
                        while (true) {
                            int readCount = inputStream.read(bs);
                            if (readCount < 0) {
                                break;
                            }
                            outputStream.write(bs, 0, readCount);
                            length -= readCount;
                            if (length == 0) {
                                break;
                            }
                            if (length < 102400) {
                                bs = new byte[length];
                            }
                        }
                        outputStream.flush();
                        outputStream.close();
                        recordFiles[i] = new RecordFile(outputFile.getAbsolutePath(), type, action, isScreenRecord);
                    }
                    parseState.files = recordFiles;
                    parseState.code = 1000;
                }
                try {
                    inputStream.close();
                } catch (Exception e) {
                    // a failed close keeps the parsed result
                }
            } catch (IOException e) {
                // I/O errors, including the header check, give 2000; JSON errors give 3000; any
                // other exception gives 2000.
                parseState.code = 2000;
            } catch (JSONException e2) {
                parseState.code = 3000;
            } catch (Exception e3) {
                parseState.code = 2000;
            }
        }
        // Copies the code, type and paths into the result. files stays unset when parsing stopped
        // before the whole array was built.
        parseResult = new LivenessParseResult();
        parseResult.code = parseState.code;
        parseResult.livenessType = parseState.livenessType;
        if (parseState.files != null) {
            RecordFileInfo[] infos = new RecordFileInfo[parseState.files.length];
            for (int i = 0; i < parseState.files.length; i++) {
                RecordFile recordFile = parseState.files[i];
                RecordFileInfo recordFileInfo = new RecordFileInfo(recordFile.path, recordFile.fileType, recordFile.actionType, recordFile.screenRecord);
                infos[i] = recordFileInfo;
            }
            parseResult.files = infos;
        }
        return parseResult;
    }


    public static volatile boolean initialized;

    /**
     * Always resets the stored credit_is_check flag to false first. The media projection comes
     * from livenessConfig when it is non-null, otherwise from privateConfig.
     */
    public static void startLivenessActivity(Context context, int livenessType, FaceLiveDetectConfig livenessConfig, FaceLiveDetectPrivateConfig privateConfig) {
        String str = "startActivity: livenessType = " + livenessType;
        Intent intents;
        PrefsHelper.put(context, "credit_is_check", Boolean.FALSE);
        boolean isCheck = AppUtils.getConfig(context).isCheck;
        String token = AppUtils.getConfig(context).token;
        MediaProjectionHolder mediaProjectionHolder = MediaProjectionHolder.Holder.instance;
        if (livenessConfig == null) {
            mediaProjectionHolder.mediaProjection = privateConfig.getMediaProjection();
        } else {
            mediaProjectionHolder.mediaProjection = livenessConfig.getMediaProjection();
        }
        String str2 = "startActivity: before getMediaProjection = " + mediaProjectionHolder.mediaProjection;
        String str3 = "startActivity: after getMediaProjection = " + mediaProjectionHolder.mediaProjection;

        // DebugFlags.useApiKey decides which config supplies the tips mode, so that config must be
        // non-null. longTips is true only for MODE_LONG.
        if (DebugFlags.useApiKey) {
            boolean longTips = (privateConfig.getTipsMode() == null || privateConfig.getTipsMode() != FaceLiveTipsShowMode.MODE_LONG) ? false : true;
            DebugFlags.longTips = longTips;
        } else {
            boolean longTips = (livenessConfig.getTipsMode() == null || livenessConfig.getTipsMode() != FaceLiveTipsShowMode.MODE_LONG) ? false : true;
            DebugFlags.longTips = longTips;
        }

        // A set check flag or a non-empty token opens GrantActivity, whatever the livenessType.
        if (isCheck || !TextUtils.isEmpty(token)) {
            int code = GrantActivity.code;
            Intent intent = new Intent(context, GrantActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required because context may not be an Activity, for
            // example an application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            // Types 1 and 3 share the flash activity; 2 opens the action activity, 5 the
            // action-flash activity and 7 the distance-flash activity. Any other type starts
            // nothing. Only the flash branch catches exceptions from startActivity.
            if (livenessType == 1 || livenessType == 3) {
                try {
                    intents = new Intent(context, FlashLivenessActivity.class);
                    intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intents);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (livenessType == 2) {
                    intents = new Intent(context, ActionLivenessActivity.class);
                    intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intents);
                } else {
                    if (livenessType == 5) {
                        intents = new Intent(context, ActionFlashLivenessActivity.class);
                        intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intents);
                    } else {
                        if (livenessType == 7) {
                            intents = new Intent(context, DistanceFlashFaceLivenessDetectActivity.class);
                            intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intents);
                        } else {
                            return;
                        }
                    }
                }
            }
        }
    }

}
