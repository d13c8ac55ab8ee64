/*
 * CoordinateManager builds these from normalized corner coordinates aX, aY, bX, bY.
 */
package com.megvii.lv5;

public class TextureTransform {

    public TextureTransform(float aX, float aY, float bX, float bY) {
    }
}
