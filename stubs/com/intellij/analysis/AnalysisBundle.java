// Stand-in for the host platform's AnalysisBundle: the host's own messages (messages/AnalysisBundle.properties; the key itself where
// none is given).
package com.intellij.analysis;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.NotNull;

public final class AnalysisBundle extends DynamicBundle {
  private static final AnalysisBundle INSTANCE = new AnalysisBundle();

  private AnalysisBundle() {
    super("messages.AnalysisBundle");
  }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }
}
