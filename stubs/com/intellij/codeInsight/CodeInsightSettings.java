// Stand-in for the host platform's CodeInsightSettings: the editor's smart-typing options.
package com.intellij.codeInsight;

import org.jetbrains.annotations.NotNull;

public class CodeInsightSettings {
  private static final CodeInsightSettings INSTANCE = new CodeInsightSettings();

  public boolean AUTOINSERT_PAIR_BRACKET = true;

  public static @NotNull CodeInsightSettings getInstance() {
    return INSTANCE;
  }
}
