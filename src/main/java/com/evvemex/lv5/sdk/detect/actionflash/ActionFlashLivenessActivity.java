package com.evvemex.lv5.sdk.detect.actionflash;

import com.evvemex.lv5.sdk.detect.action.ActionLivenessActivity;

/**
 * The action flash screen (type 5): the action prompts, then the flash colours.
 */
public class ActionFlashLivenessActivity extends ActionLivenessActivity {
}
