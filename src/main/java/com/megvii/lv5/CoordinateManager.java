/*
 * Computes the layout of a circular capture area from the view size and the camera preview size.
 * It yields the circle radius and centre, the full and preview texture sizes with their normalized
 * corner coordinates, and the Y positions of tips, the animation image and the vertical reminder.
 * Results live in public fields of the shared INSTANCE. init must run before getMidY,
 * getBottomLimit or computeImageY, which read textureTop, circleRadius, centerY and context set
 * there. Horizontal layout applies when config horizontalMode is set or the fold state is
 * FULL_EXPAND, and tip placement changes with DebugFlags.enabled.
 */
package com.megvii.lv5;

import android.content.Context;

import com.evvemex.lv5.sdk.R;
import com.evvemex.lv5.sdk.utils.PhoneFoldState;

public class CoordinateManager {

    /**
     * Each completed init overwrites these fields in place, so readers see the latest layout.
     */
    public static final CoordinateManager INSTANCE = new CoordinateManager();

    /**
     * 内部预览控件等比缩放后的比例
     */
    public float previewScale = 0.78f;
    /**
     * 内部单纹理模型圆形半径
     */
    public float circleRadius;
    /**
     * 圆心X坐标
     */
    public float centerX;
    /**
     * 圆心Y坐标
     */
    public float centerY;
    /**
     * blur圆心
     */
    public float blurCenterX;
    public float blurCenterY;
    /**
     * 纹理顶部偏移
     */
    public float textureTop;
    public float fullWidth, fullHeight;
    public float failTipsY, actionTipsY, finishTipsY, countDownTipsY, colorTipsY;
    /**
     * 纹理映射坐标
     */
    public float aX, aY, bX, bY;
    public float aXPreview, aYPreview, bXPreview, bYPreview;
    /**
     * 纹理宽度
     */
    public float textureWidth, textureHeight;
    /**
     * preview纹理宽度
     */
    public float previewTextureWidth, previewTextureHeight;
    /**
     * 动画的偏移量
     */
    public float imageY, imageAdjustSize;
    /**
     * 竖直提醒的位置和尺寸
     */
    public float verticalY, verticalWidth, verticalHeight;
    /**
     * 是否进行了自适应调整
     */
    public boolean isCustomAdjusted = false;
    public float wbLeft, wbRight;
    public float centerRatio;

    public Context context;

    public TextureTransform transform, transformPreview;

    public void init(int width, int height, int previewWidth, int previewHeight) {
        // A zero size returns before any field changes, which keeps the previous layout (transform
        // stays null before a first run) and avoids division by zero below.
        if (height == 0 || width == 0) {
            return;
        }
        if (previewWidth == 0 || previewHeight == 0) {
            return;
        }

        // 优先使用Activity的Context
        context = ErrorDispatcher.ContextRef.instance.context;

        // The chosen context is kept because getBottomLimit later reads config and converts dp
        // through it.
        final Context activityContext = AppContextHolder.ActivityRef.instance.context;
        context = activityContext == null ? context : activityContext;

        PhoneFoldState foldState = FoldStateMonitor.getInstance().foldState;
        boolean isHorizontal = AppUtils.getConfig(context).horizontalMode
            || foldState == PhoneFoldState.FULL_EXPAND;

        //是否展开态
        if (isHorizontal) {
            centerRatio = 0.54f;
        } else {
            centerRatio = 0.37f;
        }

        if (isHorizontal) {
            fullWidth = height;
            // For example, height 1600 with a 640x480 preview gives fullWidth 1600 and fullHeight
            // about 2133.
            fullHeight = fullWidth * (previewWidth * 1f / previewHeight);
        }

        isCustomAdjusted = false;

        if (!isHorizontal) {
            // Portrait example with a 1080x2340 view: radius 459, centreX 540, centreY 2340 * 0.37
            // = 865.8, so textureTop is 406.8.
            circleRadius = width * 0.85f / 2;
            centerX = width / 2.0f;
        } else {
            circleRadius = fullWidth * 0.6f / 2;
            centerX = fullHeight / 2;
        }
        centerY = (isHorizontal ? fullWidth : height) * centerRatio;


        String logCenterY = "init: u_center_y = " + centerY;
        String logRadius = "init: u_circle_redius = " + circleRadius;
        String logTop = "init: textureTop = " + textureTop;
        textureTop = centerY - circleRadius;

        //纹理的映射坐标和宽高
        float ratio = (float) (previewWidth / (previewHeight * 1.0));
        // The diameter fixes one texture side and the preview ratio sets the other. A 640x480
        // preview gives 918 by round(918 * 4/3) = 1224 in portrait.
        float defaultSize = Math.round(circleRadius * 2);
        if (!isHorizontal){
            textureWidth = defaultSize;
            textureHeight = Math.round(textureWidth * ratio);
        } else {
            textureHeight = defaultSize;
            textureWidth = Math.round(textureHeight * ratio);
        }

        //preview的缩放比例
		previewScale = AppUtils.getConfig(context).previewMode == 2 ? 0.85f: 0.78f;
        previewTextureWidth = Math.round(textureWidth * previewScale);
        previewTextureHeight = Math.round(textureHeight * previewScale);

        
        // Integer subtraction and halving round an odd margin down: (1080 - 918) / 2 = 81 gives aX
        // 0.075, and bX mirrors it as 0.925.
        aX = (width - (int) textureWidth) / 2 / (float) width;
        // The texture is centred on centerRatio * height, in horizontal mode too. round(865.8 -
        // 612) = 254 gives aY ≈ 0.1085, and bY ≈ 0.6316.
        aY = Math.round(centerRatio * height - textureHeight / 2) / (float) height;
        bX = 1.0f - aX;
        bY = aY + textureHeight / height;

        aXPreview = (width - (int) previewTextureWidth) / 2 / (float) width;
        if (isHorizontal) {
            aYPreview = Math.round(centerRatio * height - previewTextureHeight / 2) / (float) height;
        } else {
            aYPreview = Math.round((centerRatio + 0.02f) * height - previewTextureHeight / 2) / (float) height;
        }
        bXPreview = 1.0f - aXPreview;
        bYPreview = aYPreview + previewTextureHeight / height;

        // textureHeight * 1.08 / 2 is the vertical centre later used for blurCenterY. Subtracting
        // the radius and the margin lost to preview scaling gives 660.96 - 459 - 134.64 = 67.32.
        float top = textureHeight * (1.08f) / 2f - circleRadius - textureHeight * (1 - previewScale) / 2f;
        //画布上模型与顶部差距距离
		wbLeft = 1.0f - top / previewTextureHeight - 2 * circleRadius / previewTextureHeight;
		wbRight = 1.0f - top / previewTextureHeight;
		// Clamping keeps both values in 0..1. In the example wbLeft is about 0.93 - 918 / 955,
		// which is below 0, so it becomes 0.
		if (wbRight > 1.0f) wbRight = 1.0f;
		if (wbLeft < 0.0f) wbLeft = 0.0f;

        imageY = textureTop * 0.3f;
        int imageSizePx = context.getResources().getDimensionPixelSize(R.dimen.action_animation_image_size);
        int type = AppUtils.getConfig(context).foldType;
        int topSizePx = DimensUtil.dp2px(context, 56f);
        int bottomSizePx = DimensUtil.dp2px(context, 36f);
        String textureTopStr = "init: textureTop=" + textureTop;
        String topSizePxStr = "init: customSize=" + topSizePx;
        String imageSizePxStr = "init: imageSize=" + imageSizePx;

        if (type == 1 || type == 2) {
            // diff is half the gap left between a 56 dp margin plus the image and the circle top.
            // If 56 dp is 168 px, 36 dp is 108 px and the image is 360 px, diff is -60.6. That
            // gives size (406.8 - 108) * 1.1 ≈ 328.7 and imageY ≈ 124.4.
            float diff = (textureTop - topSizePx - imageSizePx) / 2.0f;

            // 空间不足时缩小图标并重新计算位置
            if (diff < 0) {
                imageAdjustSize = (textureTop - bottomSizePx) * 1.1f;
                imageY = bottomSizePx + imageAdjustSize * 0.05f;
                isCustomAdjusted = true;
            } else {
                imageAdjustSize = imageSizePx;
                imageY = topSizePx + diff;
            }
        } else {
            // 其他类型时按照默认图标的差值进行处理
            imageY = (textureTop - imageSizePx) * 2.0f / 3.0f;
            imageAdjustSize = imageSizePx;
        }

        String imageYStr = "init: imageY=" + imageY;

        // The 2/3 formula goes negative when the image is taller than textureTop, so the clamp
        // pins the image at 0.
        if (imageY < 0.0f) {
            imageY = 0.0f;
        }
        String imageYStr2 = "init: imageY=" + imageY;

        boolean writeToSD = DebugFlags.enabled;
        if (writeToSD){
            // The debug layout puts the fail and countdown tips half a view width below the centre
            // and the action tip 22 dp lower.
            failTipsY = (float) (centerY + width / 2.0);
            countDownTipsY = failTipsY;
            actionTipsY = failTipsY + DimensUtil.dp2px(context, 22f);
            finishTipsY = centerY;
        } else {
            // actionUpY is a quarter diameter above the centre minus 24 dp. Portrait scales it by
            // 1.08 and horizontal by 1.03.
            float actionUpY = (centerY - circleRadius / 2.0f) - DimensUtil.dp2px(context, 24f);

            if (!isHorizontal) {
                actionTipsY =  actionUpY * 1.08f;
                countDownTipsY = actionTipsY - DimensUtil.dp2px(context, 24f);
                finishTipsY = centerY;
                failTipsY = textureTop * 0.7f;
            }else {
                //得到一个居中的效果
                actionTipsY =  actionUpY * 1.03f;
                countDownTipsY = actionTipsY - DimensUtil.dp2px(context, 16);
                finishTipsY = centerY - DimensUtil.dp2px(context, 20);
                failTipsY = (textureTop + (DimensUtil.dp2px(context, 39f))) / 2;
            }
        }

        colorTipsY = textureTop * 0.3f;

        verticalHeight = (verticalWidth = circleRadius * 1.1f) / 1.4615384f;

		int ftop = DimensUtil.dp2px(context, 6);
		int actionHeight = context.getResources().getDimensionPixelSize(R.dimen.face_liveness_home_device_vertical_remind_size);

		if(writeToSD){
			verticalY = centerY - verticalHeight / 2;
		}else {

            // The normal layout lifts the reminder by half the remind-size dimension plus 3 dp,
            // relative to the centred debug position.
            verticalY = centerY - verticalHeight / 2 - actionHeight / 2.0f - ftop / 2.0f;

        }

        //OpenGL坐标系由左下角为原点
        transform = new TextureTransform(aX, aY, bX, bY);
        transformPreview = new TextureTransform(aXPreview, aYPreview, bXPreview, bYPreview);

        // The blur centre is in texture pixels: 459 and 660.96 in the portrait example.
        blurCenterX = textureWidth / 2.0f;
        blurCenterY = textureHeight / 2f * (1.08f);
    }

    /**
     * Returns the midpoint between the caller's top padding and the circle top.
     */
    public float getMidY(int paddingTop) {
        return (textureTop + paddingTop) / 2.0f;
    }

    /**
     * Uses the context set by init. This checks only horizontalMode, not the fold state that init
     * also honours; portrait returns 36 dp below the circle bottom.
     */
    public float getBottomLimit() {
        float limit;

        if (DebugFlags.enabled) {
            limit = (float) (textureTop - DimensUtil.dp2px(context, 24f));
        } else if (AppUtils.getConfig(context).horizontalMode) {
            limit = centerY + circleRadius;
        } else {
            limit = (textureTop + circleRadius * 2) + DimensUtil.dp2px(context, 36f);
        }

        return limit;
    }

    /**
     * Centres an image between calculateFrom and the circle top, reserving min(imageSize, 0.32 *
     * radius), and overwrites the imageY field. With radius 459, textureTop 406.8, calculateFrom
     * 100 and imageSize 200, the result is 100 + (306 - 146.88) / 2 = 179.56.
     */
    public float computeImageY(int calculateFrom, int imageSize) {
        float offsetRatio = 0.16f;
        float offset = circleRadius * 2 * offsetRatio;

        float center = (int) (textureTop - calculateFrom);
        if (center > Math.min(imageSize, offset)) {
            imageY = calculateFrom + (center - Math.min(imageSize, offset)) / 2;
        } else {
            imageY = calculateFrom;
        }

        return imageY;
    }

    @Override
    public String toString() {
        return "CoordinateManager{" +
                "previewScale=" + previewScale +
                ", u_circle_redius=" + circleRadius +
                ", u_center_x=" + centerX +
                ", u_center_y=" + centerY +
                ", u_blur_center_x=" + blurCenterX +
                ", u_blur_center_y=" + blurCenterY +
                ", textureTop=" + textureTop +
                ", failTipsY=" + failTipsY +
                ", actionTipsY=" + actionTipsY +
                ", finishTipsY=" + finishTipsY +
                ", countDownTipsY=" + countDownTipsY +
                ", colorTipsY=" + colorTipsY +
                ", aX=" + aX +
                ", aY=" + aY +
                ", bX=" + bX +
                ", bY=" + bY +
                ", aX_preview=" + aXPreview +
                ", aY_preview=" + aYPreview +
                ", bX_preview=" + bXPreview +
                ", bY_preview=" + bYPreview +
                ", textureWidth=" + textureWidth +
                ", textureHeight=" + textureHeight +
                ", previewTextureWidth=" + previewTextureWidth +
                ", previewTextureHeight=" + previewTextureHeight +
                ", imageY=" + imageY +
                ", imageAdjustSize=" + imageAdjustSize +
                ", verticalY=" + verticalY +
                ", verticalWidth=" + verticalWidth +
                ", verticalHeight=" + verticalHeight +
                ", isCustomAdjusted=" + isCustomAdjusted +
                ", transform=" + transform +
                ", transformPreview=" + transformPreview +
                ", wbLeft=" + wbLeft +
                ", wbRight=" + wbRight +
                '}';
    }
}
