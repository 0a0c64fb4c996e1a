// Stand-in for the host platform's CodeInsightBundle: the code-insight texts (the key comes back where the bundle lacks it).
package com.intellij.codeInsight;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.NotNull;

public final class CodeInsightBundle {
  private static final DynamicBundle INSTANCE = new DynamicBundle(CodeInsightBundle.class, "messages.CodeInsightBundle");

  private CodeInsightBundle() {
  }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }
}
