// Stand-in for the host platform's Template: a live template's text segments and variables.
package com.intellij.codeInsight.template;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Template {
  public abstract void addTextSegment(@NotNull String text);

  public abstract void addVariable(@NotNull String name, @Nullable Expression expression, @Nullable Expression defaultValueExpression, boolean isAlwaysStopAt);

  /** The name of the variable of the segment at that index. */
  public abstract @NotNull String getSegmentName(int segmentIndex);

  /** An option kept with the template; each is off until set. */
  public enum Property {
    USE_STATIC_IMPORT_IF_POSSIBLE
  }

  private final java.util.Map<Property, Boolean> myProperties = new java.util.EnumMap<>(Property.class);

  public boolean getValue(@NotNull Property key) {
    return myProperties.getOrDefault(key, false);
  }

  public void setValue(@NotNull Property key, boolean value) {
    myProperties.put(key, value);
  }
}
