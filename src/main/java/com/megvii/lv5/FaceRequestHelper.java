/*
 * Builds the encoded request string and the device-telemetry strings that a native library
 * consumes during liveness detection. buildLiveRequest gathers two kinds of input and sends them
 * through NDKUtils.generateRequestDataNative, then through FaceDelta.encodeDelta, then through
 * Base64. Outside debug mode that input is server config plus risk checks, and in debug mode it is
 * the local detection settings. The assemble methods take phone, battery, screen/video and
 * safe-config snapshots and pass them to native assemblers, reusing collectPhoneInfo and
 * getEnvironmentType. Most methods read the app context from LiveDetectEngine.Holder.INSTANCE, and
 * buildLiveRequest and collectPhoneInfo both create and persist an install id the first time none
 * is stored.
 */
package com.megvii.lv5;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.evvemex.lv5.lib.jni.FaceDelta;
import com.evvemex.lv5.sdk.safe.SafeConfigBean;
import com.evvemex.lv5.sdk.utils.BatteryInfo;
import com.evvemex.lv5.sdk.utils.NDKUtils;
import com.evvemex.lv5.sdk.utils.PhoneInfo;
import com.evvemex.lv5.sdk.utils.ScreenVideoInfo;
import com.evvemex.lv5.sdk.utils.WhiteBalanceDeltaParams;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.List;
import java.util.UUID;

public class FaceRequestHelper {

    public static String buildLiveRequest(Context context, BaseConfig baseConfig, DetectionSettings settings,
                                          String configName, int detectMode, String encryptedConfig) {
        // TextUtils.isEmpty treats both null and "" as empty, so a missing session id falls back
        // to the literal token.
        String token = TextUtils.isEmpty(baseConfig.sessionId) ? "default-token" : baseConfig.sessionId;
        String packageName = context.getPackageName();
        String model = Build.MODEL;
        String osVersion = Build.VERSION.RELEASE;
        boolean debug = DebugFlags.enabled;
        String signature = "";
        String url = "";
        boolean risky = false;
        String deviceId = "";
        // These defaults are what the native call receives for every setting the chosen branch
        // does not fill. For example, outside debug mode all of the frame, step and flag values
        // stay -1, false or null.
        int livenessIndex = -1;
        int maxCount = -1;
        int faceCount = -1;
        boolean frameEnabled = false;
        boolean soundEnabled = false;
        boolean vibrationEnabled = false;
        boolean useFrames = false;
        int[] stepSizes = null;
        int[] stepRanges = null;
        int timeout = -1;
        int stepLimit = -1;
        int minFrames = -1;
        int stepCount = -1;
        int frameTimeout = -1;
        int retryLimit = -1;
        int blinkThreshold = -1;
        int stepTimeout = -1;
        int stepMax = -1;
        boolean flagD = false;
        boolean flagB = false;
        boolean flagC = false;
        boolean flagE = false;
        boolean flagA = false;
        // These five have no initializer because both branches of the if below assign them, which
        // satisfies Java's definite-assignment rule.
        int retryCount;
        int threshold;
        boolean paused;
        boolean finished;
        boolean configDebug;
        if (!debug) {
            url = baseConfig.url;
            // Reads the risk config stored in preferences. The default is an empty string, which
            // the risk check below treats as "no config".
            String appCustomName = (String) PrefsHelper.get(context, "face_risk_config_v5", "");
            int flags = Base64Table.flags;
            // Base64-decode the bundled default risk configuration
            byte[] source = "Cz6Q+VKmVu9eLSNoiRb+J6gBTzEG9XSsjlrYaexySVd1kC39QtPPTKLagRCvOySrmwvaPW5UAkfq\nT7fJoehzKQEMPOjGbZDkUBLflL0sEw9qiE/ekE/2C/s9RLeJHCDuLKwsRYQYCNDRT7WRk5V51O93\nYwu/k7YzQnv3DxH3h6gHTU8Crxw6h6e6WcPxeCOk8Zz8K7n4rJcVZ2b9I6ldkes+jjwn8f8REzvR\nmfAMpLx0t2iQqOrpktQk5j3Nn9cAhuEWvFJq1A8uApICCblvUNv8Ri46kgeN1VaWAQYTAvIlUVYP\nOJXDQOuqmbQj68WgdiiEznMDVNrM68H+0VjR98tUUiqO42b7TTAep6VoAb0wTRNG87TAqVp2xODZ\nWPKlhyc0ngh2230ACPkUIhzLRHLcJMo67TVDjb/YJ+lsUZ8p4pSNhEXYiO7Z3hEro3x5YCWn0dR0\nkg699+3b9CzAHj1y4gRwOjeggNSrSNCrpNKvmZAEa1erMkwuLk0esxupA1O8gVDrWNRvPh873mEY\n0xAI8eXyINd5/ZGzcqZqmvVQIPHx3MwsdCW8nUPrQiOFHmpUYdW8UeCGoq2+KmbvaANP+CkxUvvi\nyQ+VpZ4JjkTK89X/L39SRkoVdYHFJkO7NxwIxy/+vAnzPe3gYoEwFplA+y0Rx4xAxWtm8yVKv6Je\nNLtUxFk5Om1PvFNK+B1+uRyqLpxHLLqWsegknbs2XKrjpb4725PpV7F7lrfzOUXShpw30ThLPIgH\nu9gNo9vWb3TRuDcauej7/gIYLX0dxQaRPH+lCXJ15fOsvFfL9gVp21soLIZ2Uxz+I1PBFQns4SBH\nu0/hXvG/+o8dc4tqfqqkpMFGaj8ldeTw88vpv22uREmNhq5IQwSU3T+X/oqKs/ZaxuuyqVLhiDf3\nrXvSWp+aMygscH3LsjcXgdtJpookUciEtMDAF4NSXNsHhz+vC/QpYwNCP2qHWyhhIiRRCw9hxwo3\nhnTCvocZJMdcnpqVbyrDev8bDaQVNGNGggB01tgIk+HV5zmnMqZ8xhqDzs8zmnqFWE3af51wwabH\ngVUX/E4e91yuHDs1L952aNcXzz6XZXiPEcwmwXfk3p0xziXHjgQ1rQzmLzNmr1b0rYPHW1+lik4Q\nBIr07o7LhAmdxoSlgB74NY+YyDaCyIwkgCvz0aSrlz674lSZMNdyxmb9c3rdDGnCmdFwXzK9JgyN\nW4gpiWtz500fpF0f1eVxSVBLTVKl2qDU9TjsQ3lk5W/M6asloY8EulJfGi3LNgCFVh8RpQgOydHj\nspdPKnIVZqRMLz9Z0omvNnP4eDMK+MEUoLuoU8Zq0eMWwA+Dm0rQlAdNhLoZ4nI+6zc3l5Azru0f\nWjSUQJAywrVFTjFoX1QXd2EUBwYtWbMS+/ZAEIrWkcmkJO3BzNf9qvzYvLstRTxtZAKrN/+YpUmP\n8w4rkVHaJAKW+XlypX+iyN3mt25d8gWSTJkoQN/78laJqjZeZfeWUiSbc1NltJfitdifl0+sAz3z\n7MZXwJazJ6H+eQJmCCryZ4x3G965jVLvVW0qQ1lpZvEs/U+04IEH/o+sCZEn1uE1xM6cJg5lDH/a\nUOlj39Z2pUopQ37M4jheypoLtwQ4QQF0Dv+MvFH4a5LUGZVzD7K573rhzGm+pM1VWg49cEbhGlVN\neUi3dcTAtYLvaNf5Y7MxCge5Bz6BSpCqE8LCWKSaYcpr7GTstk9G1tFJoyyQrp1zz6CV9/MO9Ppq\nOxReHIr3pCKO4K9rQCA2p4s8Rcg5sy4IH5et2fXKfAlr7y1kqng4Y86d6ZtI74GOz72yV9c9OwOL\nf1tCbivbCjJ5Am2QqXidGi2X+l51LOGtsUM0YrE8Dy9JxxvIHH5AUXWUVDpjYiEq6MzmglCY5dXz\nOX3q7DpH/TwPl5AtQVsefcmt0fF8/6okDbQQV65aj0/lZAKD1wIPm81vBtlnekmW9dW90bsVdnn3\nzwywyWq2iwVNGBVzxkpDhJaGSolg/7i6T8FFsn1V+7FcZ32cZ3UPVAentwehH0LeHuPjHrnKfCwl\nIVf3mMt8JKrlhZUY6HyNyULam4RFzZmQZA9sxQHAi+maRzGXSfSi29sfRp5D0unir3mfGTPTAGsM\ndDJP9FADG711VHMyEGCt9JiYqcj2ZMxQA1FwOK0BdNJgSszvkIPbTac4NgVJilVtIsplSd68PMsX\nyaJmenkCS1YVigUjvfvQ1nVMoIXlQ7mBgvpCLh9Ht1bfrKeXriauqcNNFMNoN/Ury5PA7W+11+qp\n9nhc0uh3piHbO4hLl4GKZfGLVBUpuLU2FBzd8dB1RZWyo+9zzJ/02BNzKwpp8EnlB1xkZz+9yw6r\n+ra32dwrW2Eg91544HBmOo26VU8ROyBQbxolBKOitf0IU5SmXRAiR8a7cwW9ERb6pHQ+h4Z4ve6Y\nJUbqg+xVzDondDfunqmb27s0nUBaREIH3+UAZsecIixZ23UJ1TRAwfwCjiGae+USEWFd+Lyq/CGH\nyL4ph/cljdOTDU+NX9g0OPO1ODZdcSn++YAutD/2/QlAcE2sYWDCtKtOTVFLMmPNENgM1RXLJQsq\nDzRZ9PVqSmrFxocDrFgb9CBODmn9bbivQKpsPOFnJbc4NJZG6F5zX8279WoTKXIbLwuXKh4fQdhS\nv3q+yy/VTl/53cT7JzhERRgy0JQbS72OMAoFp60Be6cdiEaIKQyrIJX6VZHDL4MENjROWmsFIGQF\nlagjU9AV3sng6V68A+Z/dcpzxNUPpKdNVoG5GIMIOX2KSX7LNoe7rGt5o8CtG4PFLq9lN/NCWrgB\nXqphoLwqDj6nSXa2Qh8+hmK1qPBFZHaXaZmsKOCu9HjH61Ass9PJqp6ySkyg6CbG8dHLvUAXpouW\nExSkD4CbzlXuKzwA1KaYUcrKkuv/3kQmLL5oDUZCo3E00ruzx1aTN0Y7i1HLpSBo2dZkioOKg/ei\nzNWeB3vdcV/259qbYgnrdY/vuZEFJTUYcoikdE9o+Ne5r7NKiOGxP9XEw31PCKZQdVY3YTV2RtlC\n9qzy3f2zm1AbGV7n/Imbc3WqSMox6htXBILUBwjux1RHy7NtaVy4dCrvH2qXUUs+/7rqtPivCXj/\nXKgEvV07xUPZ8VJFUhTteEEUmjUqAV36uFdkBWxk4rCbOXkyh1UFQVl9m4CXG+5JyycjlxLxoHpT\nV9HAGrTOuzUN3nIVaZvFSvFJrxYMWEuNQddI4rRVGHkRat3Is7bL/ADAI7pSheF2DoOBooAg4R3S\n3DKNH20Ds+T1hHjmBQC+x/CJMHckDJaSi1IGD4RwP5XUiSGHxQypnE0eWJovRIsWj/ZfTB+x/n3B\nCg6YJ8WSyzzNxHGKYWEPHk4/a+54GSeZnQvpRtqNzgrgw+727Xx0JfseUwTTE0YUCAvWW+x5Jebk\n162KS0iMjpj1JypgtAQti8E6F8Sbcl3VnJgi0jQ7e0QBol4pk6Gjg7IlJrXTB4lrRXtIt2oHng+3\nGtp3Uyh1MXrRuKRO/Xi46Ou6dCYH/LHSt+Q0a6PIBlymZQeqJH6SVSJc5sjIl8jGjSVtHAj89dUt\n4aNpX/zM9sIlaiv9Dsb7Wl3JGxu6H5yXs1VVGeg30lNm+uryt6VqBleU+c2v6UH81nDTj3S3RtWN\n8MrgZ3jV7M/pZm5W8TD/Zz4WdIEGVz/bQbD7/b5kt/dtjuDghqgHQp6YvD+e94QjWMsoTjIi0q8b\nPsfu3j179YAXeUhgoCSDVM1yHs/QfGoK/TUrrcMZVusk08FjOqA2f02LRsslbO3IZLjXvJsLy5Yw\n4spUj1veJLWV+JO4AkucXRqDyQIZTp8pKuKyYS5zeb29YJKG2qpp+6JVPXmJESUPMb27E7QHH15C\nKep4/Gf8Hp+9Eda272OqX+aZdINxWVxh/zlD7u4WQDzohbNxziFWRZoEK5om+u9kvueHmXhZ+2wz\n2qszql95e+hOoB21Vu4XIQEuN3VYdYUqFpAUbANYwk674AdBBdriDuxlbDK3zQimdI3vjo83Kpl8\ngYhbXE8hXQwd0jVmScl4gr1gjVPXaedNHnq4H7Vzr4nP/6STes9eh6DGxk3t4877DR0W7ywI2OoW\n821mnbv67sZfsCEIPr2Qdet1WKnVv9mhJ+FuSF2CEl9CHS3Jh/toRaKAQjLurIJArm8zrKsmTcjZ\naA84KVL+0ZhVj1+9HdzoIoz4doome/zinDiaeKo6OsFLDrQLaCiiFAekYSiDp7MhXGxvbsCl7Eyl\nWwDFapGk1an0QhAjo7WKcPYDeYRgNcg+wgVCcaaQdRVlIuTNZ54Edw==\n".getBytes();
            int length = source.length;
            // Four Base64 characters carry three bytes, so length*3/4 is an upper bound. For
            // example, 8 characters give 6 bytes. The embedded newlines count toward length, so
            // the buffer is usually larger than needed and is trimmed after decoding.
            int capacity = length * 3 / 4;
            byte[] decoded = new byte[capacity];
            int[] table = Base64Table.decoder.table;
            boolean valid = true;
            int pos = 0;
            int value = 0;
            int state = 0;
            int outPos = 0;
            // state counts how many 6-bit digits the current 4-character group holds (0 to 3).
            // State 4 means one '=' was read after two digits, and state 5 means padding is
            // complete. value accumulates the digits of the current group.
            while (pos < length) {
                // Only at a group boundary can whole groups be decoded at once. A negative table
                // entry shifted and ORed keeps the sign bit set, so any non-alphabet character
                // ends the fast path and leaves it to the slow loop. For example, digits 1,2,3,4
                // give 270532, which yields the bytes 0x04, 0x20, 0xC4.
                if (state == 0) {
                    // Fast path: decode whole 4-character groups
                    while (pos + 4 <= length && (value = table[source[pos] & 255] << 18
                            | table[source[pos + 1] & 255] << 12 | table[source[pos + 2] & 255] << 6
                            | table[source[pos + 3] & 255]) >= 0) {
                        decoded[outPos + 2] = (byte) value;
                        decoded[outPos + 1] = (byte) (value >> 8);
                        decoded[outPos] = (byte) (value >> 16);
                        outPos += 3;
                        pos += 4;
                    }
                    // Stops once the fast path has consumed all input, so the slow path never
                    // reads past the end.
                    if (pos >= length) {
                        break;
                    }
                }
                // -1 marks skippable characters, -2 marks padding
                int digit = table[source[pos++] & 255];
                switch (state) {
                    case 0:
                        if (digit >= 0) {
                            state++;
                            value = digit;
                        } else if (digit != -1) {
                            valid = false;
                        }
                        break;
                    case 1:
                        if (digit >= 0) {
                            value = value << 6 | digit;
                            state++;
                        } else if (digit != -1) {
                            valid = false;
                        }
                        break;
                    case 2:
                        if (digit >= 0) {
                            value = value << 6 | digit;
                            state++;
                        } else if (digit == -2) {
                            // Padding after two digits leaves 12 bits, and the top 8 of them
                            // (value >> 4) form the single output byte.
                            decoded[outPos] = (byte) (value >> 4);
                            outPos++;
                            state = 4;
                        } else if (digit != -1) {
                            valid = false;
                        }
                        break;
                    case 3:
                        if (digit >= 0) {
                            value = value << 6 | digit;
                            decoded[outPos + 2] = (byte) value;
                            decoded[outPos + 1] = (byte) (value >> 8);
                            decoded[outPos] = (byte) (value >> 16);
                            outPos += 3;
                            state = 0;
                        } else if (digit == -2) {
                            // Padding after three digits leaves 18 bits, which yield two bytes:
                            // value >> 10 and value >> 2.
                            decoded[outPos + 1] = (byte) (value >> 2);
                            decoded[outPos] = (byte) (value >> 10);
                            outPos += 2;
                            state = 5;
                        } else if (digit != -1) {
                            valid = false;
                        }
                        break;
                    case 4:
                        // After a first '=' in the third position, a second '=' is required.
                        // Anything else that is not skippable makes the input invalid.
                        if (digit == -2) {
                            state++;
                        } else if (digit != -1) {
                            valid = false;
                        }
                        break;
                    case 5:
                        // Once padding is complete, only skippable characters may follow.
                        if (digit != -1) {
                            valid = false;
                        }
                        break;
                }
                if (!valid) {
                    break;
                }
            }
            if (valid) {
                // Handles input that ends mid-group. Two or three leftover digits are flushed like
                // padded groups, so unpadded tails are accepted. A single leftover digit, or a
                // lone '=' with no second one, is rejected.
                switch (state) {
                    case 1:
                        valid = false;
                        break;
                    case 2:
                        decoded[outPos] = (byte) (value >> 4);
                        outPos++;
                        break;
                    case 3:
                        decoded[outPos] = (byte) (value >> 10);
                        outPos++;
                        decoded[outPos] = (byte) (value >> 2);
                        outPos++;
                        break;
                    case 4:
                        valid = false;
                        break;
                }
            }
            if (!valid) {
                throw new IllegalArgumentException("bad base-64");
            }
            // Trims the buffer to the bytes actually written, so later code never sees the unused
            // tail.
            if (outPos != capacity) {
                byte[] trimmed = new byte[outPos];
                System.arraycopy(decoded, 0, trimmed, 0, outPos);
                decoded = trimmed;
            }
            // The decoded bytes go through the native decodeParameter, and the result is read as
            // text using the platform default charset.
            byte[] encode = FaceDelta.decodeParameter(false, "", decoded);
            String str = new String(encode);
            boolean matched;
            boolean defaultMatched;
            // When neither a stored nor a bundled config exists, the risk flag comes from the
            // Battery risk check. Otherwise each non-empty config is checked separately, and the
            // results are ORed at the assignment of risky.
            if (TextUtils.isEmpty(appCustomName) && TextUtils.isEmpty(str)) {
                matched = Battery.instance().isRisky();
                defaultMatched = false;
            } else {
                if (!TextUtils.isEmpty(appCustomName)) {
                    matched = AppUtils.checkRiskConfig(context, appCustomName);
                } else {
                    matched = false;
                }
                if (!TextUtils.isEmpty(str)) {
                    // The bundled config text is parsed and re-serialized by AppUtils.parseJson
                    // before it is checked. The stored config is checked as-is.
                    String str2 = AppUtils.parseJson(str).toString();
                    defaultMatched = AppUtils.checkRiskConfig(context, str2);
                } else {
                    defaultMatched = false;
                }
            }
            risky = matched || defaultMatched;
            deviceId = DeviceIdHelper.getDeviceId(context);
            retryCount = baseConfig.retryCount;
            paused = baseConfig.paused;
            threshold = baseConfig.threshold;
            finished = baseConfig.finished;
            configDebug = baseConfig.debug;
        } else {
            // Debug branch: every value comes from the local DetectionSettings instead of the
            // server config, and url, risky and deviceId keep their empty defaults.
            livenessIndex = settings.livenessType.getIndex();
            frameEnabled = settings.getFrameConfig().enabled;
            soundEnabled = settings.enableSound;
            vibrationEnabled = settings.enableVibration;
            stepRanges = settings.getFrameConfig().stepRanges;
            // useFrames reads the frameConfig field directly rather than through getFrameConfig().
            // It is true only when that field is non-null.
            useFrames = settings.frameConfig != null;
            maxCount = settings.getFrameConfig().maxCount;
            // The ordinal of the liveness type decides which group of frame settings is copied,
            // and fields outside that group keep their -1 or null defaults. stepLimit comes from
            // maxRetries for ordinals 1 and 2.
            switch (settings.livenessType.ordinal()) {
                case 0:
                    faceCount = settings.getFrameConfig().faceCount;
                    stepSizes = settings.getFrameConfig().stepSizes;
                    break;
                case 1:
                    timeout = settings.getFrameConfig().timeout;
                    stepLimit = settings.getFrameConfig().maxRetries;
                    break;
                case 2:
                    minFrames = settings.getFrameConfig().minFrames;
                    stepCount = settings.getFrameConfig().stepCount;
                    frameTimeout = settings.getFrameConfig().frameTimeout;
                    retryLimit = settings.getFrameConfig().retryLimit;
                    stepLimit = settings.getFrameConfig().maxRetries;
                    break;
                case 3:
                    blinkThreshold = settings.getFrameConfig().threshold;
                    stepTimeout = settings.getFrameConfig().stepTimeout;
                    stepMax = settings.getFrameConfig().stepMax;
                    break;
            }
            FeatureFlags featureFlags = settings.state;
            flagD = featureFlags.flagD;
            flagB = featureFlags.flagB;
            flagC = featureFlags.flagC;
            flagE = featureFlags.flagE;
            flagA = featureFlags.flagA;
            retryCount = settings.retryCount;
            threshold = settings.threshold;
            paused = settings.paused;
            finished = settings.finished;
            configDebug = settings.debug;
        }
        // The install id is generated once as a random UUID and saved, so later calls and
        // collectPhoneInfo reuse the same value.
        String installId = AppUtils.getInstallId(context);
        if (TextUtils.isEmpty(installId)) {
            installId = UUID.randomUUID().toString();
            AppUtils.saveInstallId(context, installId);
        }
        String pkg = context.getPackageName();
        // SHA-256 of the first signing certificate, as lowercase hex
        try {
            // Flag 64 is PackageManager.GET_SIGNATURES, and only the first signature is hashed. If
            // the package lookup throws NameNotFoundException, signature stays an empty string.
            byte[] certificate = context.getPackageManager().getPackageInfo(pkg, 64).signatures[0].toByteArray();
            MessageDigest digest;
            try {
                // If no digest is available under this name, the exception is only printed and
                // signature stays an empty string.
                digest = MessageDigest.getInstance("SHA256");
            } catch (Exception e) {
                e.printStackTrace();
                digest = null;
            }
            if (digest != null) {
                byte[] hash = digest.digest(certificate);
                StringBuffer buffer = new StringBuffer();
                for (int index = 0; index < hash.length; index++) {
                    int unsigned = hash[index] & 0xff;
                    // Pads single-digit bytes so each byte becomes exactly two lowercase hex
                    // characters. For example, 0x0a becomes "0a" rather than "a", and a 32-byte
                    // hash gives 64 characters.
                    if (unsigned < 16) {
                        buffer.append("0");
                    }
                    buffer.append(Integer.toHexString(unsigned));
                }
                signature = buffer.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The native method takes its arguments by position, so reordering or dropping any of them
        // changes what the native side reads for every later parameter.
        String dataStr = NDKUtils.generateRequestDataNative(token, encryptedConfig, "MegLiveStill 5.8.1A",
                packageName, configName, detectMode, "android", model, osVersion, debug, useFrames, url, risky,
                deviceId, livenessIndex, maxCount, faceCount, frameEnabled, soundEnabled, vibrationEnabled,
                stepSizes, stepRanges, timeout, stepLimit, minFrames, stepCount, frameTimeout, retryLimit,
                blinkThreshold, stepTimeout, stepMax, flagD, flagB, flagC, flagE, flagA, retryCount, threshold,
                paused, finished, configDebug, signature, installId);
        // getBytes uses the platform default charset.
        byte[] encode2 = dataStr.getBytes();
        byte[] encodedData = FaceDelta.encodeDelta(encode2);
        // Flag 2 is Base64.NO_WRAP, so the returned string contains no line breaks.
        String encoded = Base64.encodeToString(encodedData, 2);
        return encoded;
    }

    /**
     * Returns 2 for an emulator, 3 for a rooted device and 1 otherwise. Emulator detection is
     * checked first, so a rooted emulator still returns 2. Both checks always run, whichever
     * result is returned.
     */
    public static int getEnvironmentType() {
        boolean ready = LiveDetectEngine.ready;
        Context context = LiveDetectEngine.Holder.INSTANCE.appContext;
        boolean isEmulator = AppUtils.isEmulator(context);
        boolean isRooted = AppUtils.isRooted(context);
        if (isEmulator) {
            return 2;
        }
        if (isRooted) {
            return 3;
        }
        return 1;
    }

    /**
     * Builds the white-balance payload from the same phone, battery and screen snapshots the other
     * assemblers use, always running getEnvironmentType.
     */
    public static String assembleWhiteBalanceInfo() {
        PhoneInfo phoneInfo = collectPhoneInfo();
        ScreenVideoInfo screenVideoInfo = new ScreenVideoInfo(DisplayInfo.screenWidth, DisplayInfo.screenHeight,
                DisplayInfo.videoWidth, DisplayInfo.videoHeight, DisplayInfo.videoFps);
        Context context = LiveDetectEngine.Holder.INSTANCE.appContext;
        SafeConfigBean safeConfigBean = SafeConfigHolder.config;
        DeviceConfig config = AppUtils.getDeviceConfig(context);
        BatteryInfo batteryInfo = new BatteryInfo(
                Battery.instance().level(context),
                Battery.instance().temperature(context),
                Battery.instance().charging(context)
        );
        // The timestamp is sent in whole seconds. The two preference reads default to an empty
        // string and 0 when nothing is stored.
        WhiteBalanceDeltaParams params = new WhiteBalanceDeltaParams(
                AppUtils.getAppToken(context),
                context.getPackageName(),
                config.configId,
                (String) PrefsHelper.get(context, "face_liveness_config", ""),
                (Integer) PrefsHelper.get(context, "liveness_level", 0),
                System.currentTimeMillis() / 1000L,
                "MegLiveStill 5.8.1A",
                getEnvironmentType()
        );
        String whiteBalanceInfo = NDKUtils.nativeAssembleWhiteBalanceDeltaInfo(
                params, phoneInfo, batteryInfo, screenVideoInfo, safeConfigBean
        );
        return whiteBalanceInfo;
    }

    /**
     * Combines the per-run detection results passed in with the device snapshots and config read
     * here, and returns the native assembler's string unchanged.
     */
    public static String assembleDeltaInfo(int index, int stepCount, int[] faceLengths, List<Integer> par, int startTime,
                                            float encStride, String[] imageResults, int lowLightMetric, List<String> likelihoodList) {
        boolean ready = LiveDetectEngine.ready;
        LiveDetectEngine appState = LiveDetectEngine.Holder.INSTANCE;
        Context context = appState.appContext;
        DeviceConfig deviceConfig = AppUtils.getDeviceConfig(context);
        String appToken = AppUtils.getAppToken(context);
        int configId = deviceConfig.configId;
        String apiVersion = (String) PrefsHelper.get(context, "face_liveness_config", "");
        // Only index 0 maps to 2000, and every other index maps to 2001.
        int livenessType = index == 0 ? 2000 : 2001;
        int cameraTimestamp = (Integer) PrefsHelper.get(context, "liveness_level", 0);
        long screenTimestamp = System.currentTimeMillis() / 1000L;
        PhoneInfo phoneInfo = collectPhoneInfo();
        SafeConfigBean safeConfigBean = SafeConfigHolder.config;
        // The device config's boolean lowLight flag is sent as 1 or 0.
        int lowLight = AppUtils.getDeviceConfig(context).lowLight ? 1 : 0;
        Context batteryContext = context;
        BatteryInfo batteryInfo = new BatteryInfo(
                Battery.instance().level(batteryContext),
                Battery.instance().temperature(batteryContext),
                Battery.instance().charging(batteryContext)
        );
        ScreenVideoInfo screenVideoInfo = new ScreenVideoInfo(
                DisplayInfo.screenWidth,
                DisplayInfo.screenHeight,
                DisplayInfo.videoWidth,
                DisplayInfo.videoHeight,
                DisplayInfo.videoFps
        );
        Context envContext = context;
        String tokenToLog = "MegLiveStill 5.8.1A";
        // Outside debug mode, when the detect mode code is anything but 3, the environment type is
        // reported as 1 without running the emulator and root checks. Otherwise getEnvironmentType
        // decides.
        int environmentType = !DebugFlags.enabled && appState.detectMode.code != 3 ? 1 : getEnvironmentType();

        // Positional native call: the order of these arguments must match the native method's
        // parameter list.
        return NDKUtils.nativeAssembleDeltaInfo(
                stepCount,
                faceLengths,
                par,
                startTime,
                encStride,
                imageResults,
                lowLightMetric,
                likelihoodList,
                appToken,
                envContext.getPackageName(),
                configId,
                apiVersion,
                livenessType,
                cameraTimestamp,
                screenTimestamp,
                tokenToLog,
                deviceConfig.mirror,
                lowLight,
                phoneInfo,
                batteryInfo,
                screenVideoInfo,
                safeConfigBean,
                environmentType
        );
    }

    /**
     * Assembles the delta info for log upload. bizToken is passed through unchanged, and the time
     * is sent in seconds.
     */
    public static String assembleUploadLogInfo(Context context, String bizToken) {
        String appPackageName = context.getPackageName();
        long currentTimeSec = System.currentTimeMillis() / 1000L;
        String sdkVersion = "MegLiveStill 5.8.1A";

        // Battery values come from the context passed in, while collectPhoneInfo reads its
        // preferences and device id through the engine's stored context.
        PhoneInfo phoneInfo = collectPhoneInfo();
        SafeConfigBean safeConfigBean = SafeConfigHolder.config;

        BatteryInfo batteryInfo = new BatteryInfo(
                Battery.instance().level(context),
                Battery.instance().temperature(context),
                Battery.instance().charging(context)
        );

        ScreenVideoInfo screenVideoInfo = new ScreenVideoInfo(
                DisplayInfo.screenWidth,
                DisplayInfo.screenHeight,
                DisplayInfo.videoWidth,
                DisplayInfo.videoHeight,
                DisplayInfo.videoFps
        );

        return NDKUtils.nativeAssembleDeltaInfoForUploadLog(
                bizToken,
                appPackageName,
                currentTimeSec,
                sdkVersion,
                phoneInfo,
                batteryInfo,
                screenVideoInfo,
                safeConfigBean
        );
    }


    /**
     * Builds a PhoneInfo from Build fields, the CPU ABI, stored exposure limits, the device id,
     * the charging state and the install id, creating and saving the install id if it is missing.
     */
    public static PhoneInfo collectPhoneInfo() {

        String osVersion = Build.VERSION.RELEASE;

        String deviceModel = Build.MODEL;

        String manufacturer = Build.BRAND;

        String versionCode = String.valueOf(Build.VERSION.SDK_INT);

        // Detect CPU ABI by reading system property ro.product.cpu.abi via shell command
        String abi = "armeabi";
        try {
            // Runs getprop in a child process and reads only its first output line, then closes
            // the reader and destroys the process.
            java.lang.Process process = Runtime.getRuntime().exec("getprop ro.product.cpu.abi");
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = in.readLine();
            in.close();
            process.destroy();
            // Any x86 value, including x86_64, maps to "x86", and both armeabi-v7a and arm64-v8a
            // map to "armeabi-v7a". Any other value, a null line or any exception during the read
            // falls back to "armeabi".
            if (line.contains("x86")) {
                abi = "x86";
            } else if (line.contains("armeabi-v7a") || line.contains("arm64-v8a")) {
                abi = "armeabi-v7a";
            } else {
                abi = "armeabi";
            }
        } catch (Exception ex) {
            abi = "armeabi";
        }

        boolean ready = LiveDetectEngine.ready;
        Context context = LiveDetectEngine.Holder.INSTANCE.appContext;

        // The exposure limits default to 12 and -12 and are passed on as strings. The int cast
        // needs the stored preference to be an Integer.
        String cameraExposureHigh = String.valueOf((int) PrefsHelper.get(context, "exposure_high", 12));
        String cameraExposureLow = String.valueOf((int) PrefsHelper.get(context, "exposure_low", -12));
        String deviceId = DeviceIdHelper.getDeviceId(context);
        int batteryStatus = Battery.instance().charging(context);
        String installUuid = AppUtils.getInstallId(context);

        // Uses the same generate-and-save step as buildLiveRequest, so both methods end up sharing
        // one persisted install id.
        if (TextUtils.isEmpty(installUuid)) {
            installUuid = UUID.randomUUID().toString();
            AppUtils.saveInstallId(context, installUuid);
        }

        return new PhoneInfo(
                "Android",
                osVersion,
                deviceModel,
                manufacturer,
                versionCode,
                abi,
                cameraExposureHigh,
                cameraExposureLow,
                deviceId,
                batteryStatus,
                installUuid
        );
    }
}
