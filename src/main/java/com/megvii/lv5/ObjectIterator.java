/*
 * Iterator over plain Objects, adding no members to java.util.Iterator.
 */
package com.megvii.lv5;

import java.util.Iterator;

public interface ObjectIterator extends Iterator<Object> {
}
