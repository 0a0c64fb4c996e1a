package com.intellij.lang.ecmascript6.index;

import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;

/**
 * The module paths that ES6 imports and exports name, in the form the import resolvers take.
 */
public final class ES6FileIncludeProvider {
  private ES6FileIncludeProvider() {
  }

  /**
   * The module text as written ('./a', "./a") without its quotes and surrounding blanks.
   */
  public static @NotNull String preProcessPath(@NotNull String path) {
    return StringUtil.unquoteString(path.trim()).trim();
  }
}
