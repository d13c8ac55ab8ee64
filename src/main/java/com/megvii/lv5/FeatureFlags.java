/*
 * Five switches carried in a config. All default to false.
 */
package com.megvii.lv5;

/**
 * Feature switches carried by a config and sent with the debug request.
 */
public class FeatureFlags {
    public boolean flagA;
    public boolean flagB;
    public boolean flagC;
    public boolean flagD;
    public boolean flagE;
}
