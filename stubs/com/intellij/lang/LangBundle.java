// Stand-in for the host platform's LangBundle: the language-support texts (the key comes back where the bundle lacks it).
package com.intellij.lang;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.NotNull;

public final class LangBundle {
  private static final DynamicBundle INSTANCE = new DynamicBundle(LangBundle.class, "messages.LangBundle");

  private LangBundle() {
  }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }
}
