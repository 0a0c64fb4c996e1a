// Stand-in for the host platform's TextAttributesKey: the name of a highlighting style (its look belongs to the color scheme).
package com.intellij.openapi.editor.colors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TextAttributesKey implements Comparable<TextAttributesKey> {
  private static final Map<String, TextAttributesKey> ourRegistry = new ConcurrentHashMap<>();

  private final String myExternalName;
  private volatile TextAttributesKey myFallbackAttributeKey;

  private TextAttributesKey(@NotNull String externalName) {
    myExternalName = externalName;
  }

  /**
   * A key whose attributes default to those of fallbackAttributeKey.
   */
  public static @NotNull TextAttributesKey createTextAttributesKey(@NonNls @NotNull String externalName,
                                                                   @org.jetbrains.annotations.Nullable TextAttributesKey fallbackAttributeKey) {
    TextAttributesKey key = createTextAttributesKey(externalName);
    if (key.myFallbackAttributeKey == null) key.myFallbackAttributeKey = fallbackAttributeKey;
    return key;
  }

  public @org.jetbrains.annotations.Nullable TextAttributesKey getFallbackAttributeKey() {
    return myFallbackAttributeKey;
  }

  public static @NotNull TextAttributesKey createTextAttributesKey(@NonNls @NotNull String externalName) {
    return ourRegistry.computeIfAbsent(externalName, TextAttributesKey::new);
  }

  public @NotNull String getExternalName() {
    return myExternalName;
  }

  @Override
  public int compareTo(@NotNull TextAttributesKey key) {
    return myExternalName.compareTo(key.myExternalName);
  }

  @Override
  public String toString() {
    return myExternalName;
  }
}
