package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.NotNull;

/**
 * Builds type text to show to the user: as the overflow builder, and once the text is long, nested types are shortened to `...`.
 */
public class JSPresentableTypeTextStringBuilder extends JSOverflowTypeTextStringBuilder {
  private static final int MAX_LENGTH = 500;

  public JSPresentableTypeTextStringBuilder() {
    super(JSType.TypeTextFormat.PRESENTABLE);
  }

  @Override
  public boolean startProcessType(@NotNull JSType type) {
    if (length() > MAX_LENGTH) {
      append("...");
      return false;
    }
    return super.startProcessType(type);
  }
}
