/*
 * Holds a single public array of three fixed integer resource ids.
 */
package com.eltavik.xingxiang.photo;

public final class ThemeAttrs {
  public static final int[] attrs = new int[] {2130968698, 2130969658, 2130969660};

}
