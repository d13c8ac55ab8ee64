/*
 * Static helpers shared by the detection flow: a cached read of the stored liveness config, device
 * checks against Build fields and the file system, file and asset I/O, JPEG re-encoding, NV21
 * rotation and packing of recorded files. The config cache is the only shared state, and
 * getConfig's class lock guards it. readFile and readAsset both end in readAll. packLivenessFile
 * reads each record with readFile and writes a big-endian length prefix of the kind bytesToInt
 * reads, and rotateNv21 places every byte through turn.
 */
package com.megvii.lv5;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.evvemex.lv5.lib.jni.FaceDelta;
import com.evvemex.lv5.sdk.bean.FaceliveLocalFileInfo;
import com.evvemex.lv5.sdk.manager.bean.FaceLivenessStopDetectType;
import com.evvemex.lv5.sdk.manager.bean.FacelivenessLocalFileInfo;
import com.evvemex.lv5.sdk.utils.FailedType;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers of the SDK: the run's config, files, frames and the liveness pack.
 */
public class AppUtils {
    /**
     * The stored text that cachedConfig was built from; getConfig writes the two together under
     * its lock.
     */
    public static String cachedConfigJson;
    public static LivenessConfig cachedConfig;

    /**
     * The liveness config the engine stored under "face_liveness_config"; defaults when none is
     * stored or it cannot be read. Parsed once per stored text.
     */
    public static synchronized LivenessConfig getConfig(Context context) {
        // A null context gives a null text, which matches a cache that was built from null and
        // otherwise yields the defaults.
        String json = context == null ? null : (String) PrefsHelper.get(context, "face_liveness_config", "");
        // The same text as last time returns the same object, so callers share one LivenessConfig
        // instance until the stored text changes.
        if (cachedConfig != null && TextUtils.equals(json, cachedConfigJson)) {
            return cachedConfig;
        }
        LivenessConfig config = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                // A text that Gson cannot parse is logged and leaves config null.
                config = new Gson().fromJson(json, LivenessConfig.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The defaults are cached along with the text that failed, so a bad or empty stored config
        // is not parsed again until it changes.
        cachedConfig = config == null ? new LivenessConfig() : config;
        cachedConfigJson = json;
        return cachedConfig;
    }

    public static DeviceConfig getDeviceConfig(Context context) {
        return new DeviceConfig();
    }

    /**
     * The biz token of the running detection.
     */
    public static String getAppToken(Context context) {
        // Read from the engine singleton as it stands at the call; null becomes "" so callers
        // never get null.
        String token = LiveDetectEngine.Holder.INSTANCE.bizToken;
        return token == null ? "" : token;
    }

    public static String getInstallId(Context context) {
        // Stored under "install_id"; "" until saveInstallId has run.
        return (String) PrefsHelper.get(context, "install_id", "");
    }

    public static void saveInstallId(Context context, String installId) {
        PrefsHelper.put(context, "install_id", installId);
    }

    /**
     * Base name of the screen recording: the biz token, or "" without one.
     */
    public static String getRecordFileName(Context context) {
        return getAppToken(context);
    }

    /**
     * A risk config is a JSON object whose "models" and "brands" arrays list risky devices; it
     * matches when Build.MODEL or Build.BRAND is listed (case ignored).
     */
    public static boolean checkRiskConfig(Context context, String config) {
        // Text that is not a JSON object, or that lacks these arrays, never matches. With
        // {"brands":["acme"]} on a device whose Build.BRAND is "ACME", the result is true.
        JSONObject json = parseJson(config);
        return listed(json.optJSONArray("models"), Build.MODEL) || listed(json.optJSONArray("brands"), Build.BRAND);
    }

    public static boolean listed(JSONArray array, String value) {
        // A missing array or a null Build field counts as not listed.
        if (array == null || value == null) {
            return false;
        }
        for (int i = 0; i < array.length(); i++) {
            // optString turns a number element into its text, so numbers in a list still compare
            // as text.
            if (value.equalsIgnoreCase(array.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty object for text that is not a JSON object.
     */
    public static JSONObject parseJson(String text) {
        // Any exception while parsing, such as for the text of a JSON array, yields an empty
        // object.
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public static boolean isEmulator(Context context) {
        String fingerprint = Build.FINGERPRINT == null ? "" : Build.FINGERPRINT;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        // The tests are case-sensitive: "generic" only as a fingerprint prefix, lower-case
        // "emulator" anywhere in the fingerprint, and the two model markers exactly as written.
        return fingerprint.startsWith("generic") || fingerprint.contains("emulator") || model.contains("Emulator")
                || model.contains("Android SDK built for");
    }

    public static boolean isRooted(Context context) {
        // Only existence is checked, and any one of these four paths is enough.
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Re-encodes a JPEG at the quality given; the input itself when it is no image.
     */
    public static byte[] compressImage(Context context, byte[] image, int quality) {
        if (image == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        // Bytes that do not decode as an image come back unchanged.
        if (bitmap == null) {
            return image;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Any format that decodes leaves as JPEG; quality is Bitmap.compress's value from 0 to
        // 100.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
        // Freed as soon as it is encoded, since the result now lives in output.
        bitmap.recycle();
        byte[] result = output.toByteArray();
        // An empty encoding falls back to the original bytes, so a failed encoding does not lose
        // the image.
        return result.length == 0 ? image : result;
    }

    /**
     * An existing, non-empty file.
     */
    public static boolean isFileValid(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.length() > 0;
    }

    /**
     * The whole file, or null when it cannot be read.
     */
    public static byte[] readFile(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        // try-with-resources closes the stream on both paths; a read error gives null rather than
        // a partial array.
        try (InputStream input = new FileInputStream(file)) {
            return readAll(input);
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] readAsset(Context context, String name) {
        // A missing asset makes open throw, so the result is null.
        try (InputStream input = context.getAssets().open(name)) {
            return readAll(input);
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] readAll(InputStream input) throws java.io.IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = input.read(buffer)) > 0) {
            output.write(buffer, 0, read);
        }
        return output.toByteArray();
    }

    /**
     * Null data writes nothing.
     */
    public static void writeFile(byte[] data, String path) {
        if (data == null) {
            return;
        }
        // Replaces any existing file. A missing parent folder or a write error is only logged, so
        // the caller cannot tell that it failed.
        try (FileOutputStream output = new FileOutputStream(path)) {
            output.write(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles is null for a plain file, so only folders recurse; children go first because a
        // folder must be empty before it can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * Big-endian int of the first four bytes.
     */
    public static int bytesToInt(byte[] bytes) {
        // Needs at least four bytes. The 0xff masks stop sign extension: {0, 0, 1, 0xff} gives
        // 511, not a negative number.
        return (bytes[0] & 0xff) << 24 | (bytes[1] & 0xff) << 16 | (bytes[2] & 0xff) << 8 | bytes[3] & 0xff;
    }

    /**
     * Packs the files into dirPath/name: a 4-byte length, a JSON header {livenessType, file: [{fileType,
     * actionType, isScreenRecord, length}]} and each file's bytes in that order, passed through
     * FaceDelta.encodeDelta (LivenessManager.parseRecordFile reads it back). fileKey names the
     * pack's owner in the header. Missing files are packed empty. Null when the pack cannot be
     * written.
     */
    public static File packLivenessFile(String typeName, List<RecordFile> records, String dirPath, String name, String fileKey) {
        try {
            // Header entries and file bytes are collected in the same order as records, which lets
            // a reader split the content by the listed lengths.
            JSONArray files = new JSONArray();
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            for (RecordFile record : records) {
                byte[] data = readFile(new File(record.path));
                // An unreadable file still gets a header entry, with length 0, so the files after
                // it keep their offsets.
                if (data == null) {
                    data = new byte[0];
                }
                JSONObject entry = new JSONObject();
                entry.put("fileType", record.fileType);
                entry.put("actionType", record.actionType);
                entry.put("isScreenRecord", record.screenRecord);
                entry.put("length", data.length);
                files.put(entry);
                content.write(data);
            }
            JSONObject header = new JSONObject();
            header.put("livenessType", typeName);
            // put drops a key whose value is null, so a null typeName or fileKey is absent from
            // the header.
            header.put("key", fileKey);
            header.put("file", files);
            byte[] headerBytes = header.toString().getBytes("UTF-8");
            ByteArrayOutputStream packed = new ByteArrayOutputStream();
            int length = headerBytes.length;
            // The big-endian length of the header alone, in the order bytesToInt reads; a header
            // of 300 bytes gives 00 00 01 2C.
            packed.write(new byte[]{(byte) (length >>> 24), (byte) (length >>> 16), (byte) (length >>> 8), (byte) length});
            packed.write(headerBytes);
            content.writeTo(packed);
            File dir = new File(dirPath);
            // If the folder cannot be made, opening the stream throws and the method returns null.
            dir.mkdirs();
            File file = new File(dir, name);
            try (FileOutputStream output = new FileOutputStream(file)) {
                // The whole pack, length prefix included, goes through encodeDelta, so the file
                // must be decoded before its length can be read.
                output.write(FaceDelta.encodeDelta(packed.toByteArray()));
            }
            return file;
        } catch (Exception e) {
            // Any failure, whether I/O or JSON, is logged and reported as null.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Turns an NV21 frame clockwise by 0, 90, 180 or 270 degrees; 90 and 270 swap its sides. Any
     * other rotation, or a frame of the wrong size, is returned as it is.
     */
    public static byte[] rotateNv21(byte[] data, int width, int height, int rotation) {
        // NV21 is a full Y plane of width times height bytes followed by interleaved V and U pairs
        // at half resolution, 1.5 times frameSize in all: 640 by 480 needs 460800 bytes.
        int frameSize = width * height;
        if (data == null || rotation == 0 || width <= 0 || height <= 0 || data.length < frameSize * 3 / 2
                || (rotation != 90 && rotation != 180 && rotation != 270)) {
            return data;
        }
        // Sized from the dimensions, so any input bytes past 1.5 times frameSize are not copied.
        byte[] output = new byte[frameSize * 3 / 2];
        boolean swap = rotation == 90 || rotation == 270;
        // After a quarter turn, the output rows are height pixels long.
        int outWidth = swap ? height : width;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                output[turn(x, y, width, height, outWidth, rotation)] = data[y * width + x];
            }
        }
        // Chroma is half size in both directions, and each V and U pair is moved as one unit so
        // the two stay together.
        int chromaWidth = width / 2;
        int chromaHeight = height / 2;
        int outChromaWidth = swap ? chromaHeight : chromaWidth;
        for (int y = 0; y < chromaHeight; y++) {
            for (int x = 0; x < chromaWidth; x++) {
                int from = frameSize + (y * chromaWidth + x) * 2;
                int to = frameSize + turn(x, y, chromaWidth, chromaHeight, outChromaWidth, rotation) * 2;
                output[to] = data[from];
                output[to + 1] = data[from + 1];
            }
        }
        return output;
    }

    /**
     * Index in the turned plane (outWidth wide) of the point x, y of a width x height plane.
     */
    public static int turn(int x, int y, int width, int height, int outWidth, int rotation) {
        // For a 4 by 2 plane turned 90 degrees (outWidth 2), the top-left point (0,0) lands at
        // index 1, the top-right of the new plane, which is a clockwise turn.
        if (rotation == 90) {
            return x * outWidth + (height - 1 - y);
        } else if (rotation == 180) {
            return (height - 1 - y) * outWidth + (width - 1 - x);
        }
        // Reached for 270: (0,0) of a 4 by 2 plane lands at 6, the bottom-left of the 2-wide
        // result.
        return (width - 1 - x) * outWidth + y;
    }

    /**
     * Shows the SDK's texts in the given language ("zh", "en", ...); null or empty keeps the
     * device language.
     */
    public static void setLanguage(Context context, String language) {
        if (TextUtils.isEmpty(language)) {
            return;
        }
        // Changes the configuration of this context's Resources in place, so texts loaded from it
        // afterwards use the new language, built from the language code alone with no country.
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(new Locale(language));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Screen recording (MediaProjection) needs Android 5.0.
     */
    public static boolean isScreenRecordSupported(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static String getStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * The reason a screen stops a detection, for a failure the screen reports.
     */
    public static FaceLivenessStopDetectType toStopType(FailedType type) {
        // type must not be null, since a switch on a null enum throws NullPointerException.
        switch (type) {
            case DEVICE_NOT_SUPPORT:
                return FaceLivenessStopDetectType.DEVICE_NOT_SUPPORT;
            case GO_TO_BACKGROUND:
                return FaceLivenessStopDetectType.TYPE_GO_TO_BACKGROUND;
            case SCRN_AUTHORIZATION_FAIL:
                return FaceLivenessStopDetectType.TYPE_SCREEN_RECORD_AUTHORIZATION_FAIL;
            case SCRN_RECORD_FAIL:
                return FaceLivenessStopDetectType.TYPE_NOT_SUPPORT_SCREEN_RECORD;
            case NO_AUDIO_RECORD_PERMISSION:
                return FaceLivenessStopDetectType.TYPE_NO_AUDIO_RECORD_PERMISSION;
            // Any failure type not listed above is reported as a user cancel.
            default:
                return FaceLivenessStopDetectType.TYPE_USER_CANCEL;
        }
    }

    /**
     * The detector's file paths as the result manager takes them; null stays null.
     */
    public static FaceliveLocalFileInfo toLocalFileInfo(FacelivenessLocalFileInfo info) {
        if (info == null) {
            return null;
        }
        FaceliveLocalFileInfo fileInfo = new FaceliveLocalFileInfo();
        fileInfo.setFilePath(info.getFilePath());
        fileInfo.setScreenFilePath(info.getScreenFilePath());
        return fileInfo;
    }
}
