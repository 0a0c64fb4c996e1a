// Stand-in for the host platform's ColorKey: the key of a colour in a colour scheme, with its default.
package com.intellij.openapi.editor.colors;

import java.awt.Color;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ColorKey implements Comparable<ColorKey> {
  private static final Map<String, ColorKey> ourKeys = new ConcurrentHashMap<>();

  private final String myExternalName;
  private final Color myDefaultColor;

  private ColorKey(String externalName, Color defaultColor) {
    myExternalName = externalName;
    myDefaultColor = defaultColor;
  }

  public static ColorKey createColorKey(String externalName) {
    return createColorKey(externalName, null);
  }

  public static ColorKey createColorKey(String externalName, Color defaultColor) {
    return ourKeys.computeIfAbsent(externalName, name -> new ColorKey(name, defaultColor));
  }

  public String getExternalName() {
    return myExternalName;
  }

  public Color getDefaultColor() {
    return myDefaultColor;
  }

  @Override
  public int compareTo(ColorKey key) {
    return myExternalName.compareTo(key.myExternalName);
  }

  @Override
  public String toString() {
    return myExternalName;
  }
}
