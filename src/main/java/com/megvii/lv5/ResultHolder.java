package com.megvii.lv5;

/**
 * Bridge object a LivenessManager carries; it holds nothing yet.
 */
public class ResultHolder {
}
