package com.intellij.lang.ecmascript6.index;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.impl.include.FileIncludeInfo;

import org.jetbrains.annotations.NotNull;

import java.util.Collection;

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

  /**
   * One include a module path, in its pre-processed form.
   */
  public static FileIncludeInfo @NotNull [] buildFileIncludeInfo(@NotNull Collection<String> paths) {
    return paths.stream().map(path -> new FileIncludeInfo(preProcessPath(path))).toArray(FileIncludeInfo[]::new);
  }
}
