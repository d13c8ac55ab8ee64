/*
 * Builds the agreement screen in code, with no layout file: two titles, a checkbox and a button,
 * whose strings and colours are looked up by name and fall back to empty text or built-in colours
 * when the lookup gives 0. Ticking the box runs updateButton, which enables the button only while
 * the box is ticked. The enabled button records the check in preferences, opens the detection
 * screen picked from the engine's livenessType and closes this page. Back reports USER_CANCEL to
 * the engine first.
 */
package com.evvemex.lv5.sdk.detect.guide;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvemex.lv5.sdk.detect.action.ActionLivenessActivity;
import com.evvemex.lv5.sdk.detect.actionflash.ActionFlashLivenessActivity;
import com.evvemex.lv5.sdk.detect.color.FlashLivenessActivity;
import com.evvemex.lv5.sdk.detect.distance.DistanceFlashFaceLivenessDetectActivity;
import com.evvemex.lv5.sdk.utils.FailedType;
import com.megvii.lv5.DimensUtil;
import com.megvii.lv5.LiveDetectEngine;
import com.megvii.lv5.PrefsHelper;
import com.megvii.lv5.ResourceLookup;

/**
 * The agreement page shown before detection when the config asks for a check: the user ticks the
 * agreement and goes on to the screen of the liveness type, or closes the page, which cancels.
 */
public class GrantActivity extends Activity implements View.OnClickListener {
    /** Request code of the agreement check. */
    public static int code = 101;

    public CheckBox agreement;
    public TextView button;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResourceLookup resources = ResourceLookup.getInstance(this);
        // 24 dp converted to pixels; it pads the whole page, and half of it pads the button top
        // and bottom.
        int padding = DimensUtil.dp2px(this, 24f);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(Color.WHITE);
        root.addView(text(resources.getStringId("livenessV5HomeAgreementpageTopTitleText"), 20));
        root.addView(text(resources.getStringId("livenessV5HomeAgreementpageBottomTitleText"), 14));
        agreement = new CheckBox(this);
        int agreementText = resources.getStringId("livenessV5HomeAgreementText");
        // A lookup result of 0 means no string of that name, so the text becomes empty instead of
        // calling getString with an invalid id.
        agreement.setText(agreementText == 0 ? "" : getString(agreementText));
        agreement.setTextColor(Color.DKGRAY);
        agreement.setOnClickListener(this);
        root.addView(agreement);
        button = text(resources.getStringId("livenessV5HomeAgreementpageBottomButtonText"), 16);
        button.setPadding(padding, padding / 2, padding, padding / 2);
        button.setOnClickListener(this);
        root.addView(button);
        // Must run after both agreement and button exist, since it reads one and styles the other;
        // the box starts unticked, so the button starts disabled.
        updateButton();
        setContentView(root);
    }

    /**
     * Centred black label; setTextSize(float) takes sp, so 20 means 20 sp.
     */
    public TextView text(int id, int sizeSp) {
        TextView view = new TextView(this);
        view.setText(id == 0 ? "" : getString(id));
        view.setTextSize(sizeSp);
        view.setTextColor(Color.BLACK);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    /** The button is coloured and enabled only once the agreement is ticked. */
    public void updateButton() {
        ResourceLookup resources = ResourceLookup.getInstance(this);
        int colorId = resources.getId(agreement.isChecked() ? "livenessV5HomeAgreementpageBottomButtonAfterClickColor"
                : "livenessV5HomeAgreementpageBottomButtonBeforeClickColor", "color");
        // With no colour resource (id 0) the fallback is blue when ticked and light grey when not.
        button.setBackgroundColor(colorId == 0 ? (agreement.isChecked() ? Color.BLUE : Color.LTGRAY) : getResources().getColor(colorId));
        button.setTextColor(Color.WHITE);
        button.setEnabled(agreement.isChecked());
    }

    @Override
    public void onClick(View v) {
        // Only the checkbox and the button listen here, so any other view is the button, which can
        // fire only while enabled, that is ticked.
        if (v == agreement) {
            updateButton();
            return;
        }
        // Stored under credit_is_check before the detection screen is opened.
        PrefsHelper.put(this, "credit_is_check", Boolean.TRUE);
        Class<?> screen;
        // Types 1 and 3 open the flash screen, 2 the action screen, 5 the action flash screen; 7
        // and any unlisted value fall to the distance flash screen.
        switch (LiveDetectEngine.Holder.INSTANCE.livenessType) {
            case 1:
            case 3:
                screen = FlashLivenessActivity.class;
                break;
            case 2:
                screen = ActionLivenessActivity.class;
                break;
            case 5:
                screen = ActionFlashLivenessActivity.class;
                break;
            default:
                screen = DistanceFlashFaceLivenessDetectActivity.class;
                break;
        }
        startActivity(new Intent(this, screen));
        // Finishing takes this page off the back stack, so Back on the detection screen does not
        // return to it.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default Back handling, so the cancel is reported before the page closes.
        LiveDetectEngine.Holder.INSTANCE.deliverToManager(FailedType.USER_CANCEL);
        finish();
    }
}
