package com.megvii.lv5;

/**
 * The SDK's other name for the detection's running flag: DetectStatus.started is DetectSession.started.
 */
public class DetectStatus extends DetectSession {
}
