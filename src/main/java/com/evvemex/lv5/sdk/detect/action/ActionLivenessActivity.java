/*
 * Action-liveness screen that reuses the distance-flash screen and adds reactions to the
 * detector's action callbacks. Both callbacks post their work through the inherited handler, so
 * the tip and sound change on that handler's thread. Both route their text through showTip, which
 * looks up a string by name and sets it on the status view in the prompt colour.
 */
package com.evvemex.lv5.sdk.detect.action;

import com.evvemex.lv5.sdk.detect.distance.DistanceFlashFaceLivenessDetectActivity;
import com.megvii.lv5.ResourceLookup;

/**
 * The action screen (type 2): the distance screen's frame and mirror steps, and for each action
 * the detector asks for (1 blink, 2 open mouth, 3 shake head, 4 nod) its prompt and sound; a wrong
 * or late action gets its own prompt.
 */
public class ActionLivenessActivity extends DistanceFlashFaceLivenessDetectActivity {

    @Override
    public void onActionChanged(int index, final int action) {
        // Each known action maps to a string name and a sound name. Any other value returns
        // without changing the tip or playing anything.
        handler.post(new Runnable() {
            @Override
            public void run() {
                String text;
                String sound;
                switch (action) {
                    case 1:
                        text = "livenessV5HomePromptBlinkText";
                        sound = "liveness_blink";
                        break;
                    case 2:
                        text = "livenessV5HomePromptOpenMouthText";
                        sound = "liveness_mouth_open";
                        break;
                    case 3:
                        text = "livenessV5HomePromptShakeHeadText";
                        sound = "liveness_shakehead";
                        break;
                    case 4:
                        text = "livenessV5HomePromptNodText";
                        sound = "liveness_nod";
                        break;
                    default:
                        return;
                }
                showTip(text);
                if (audioPlayer != null) {
                    // Passes the raw resource of that sound name and, when audioDirPath is set, a
                    // file path beside it: /x with blink gives /x/liveness_blink.m4a.
                    audioPlayer.play(ResourceLookup.getInstance(context).getRawId(sound), audioDirPath == null ? null : audioDirPath + "/" + sound + ".m4a");
                }
            }
        });
    }

    /**
     * Fail code 1 is a timeout; any other code a wrong action.
     */
    @Override
    public void onActionFailed(final int failCode, int index) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showTip(failCode == 1 ? "livenessHomeDynamicActionTimeOutText" : "livenessHomeDynamicActionWrongText");
            }
        });
    }

    public void showTip(String name) {
        int id = ResourceLookup.getInstance(context).getStringId(name);
        // A name with no string resource clears the tip to empty text instead of failing.
        setTipText(this, getStatusTextView(this), id == 0 ? "" : getString(id), getResources().getColor(promptTextColorRes));
    }
}
