package com.intellij.lang.javascript.config;

import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.Nullable;

/**
 * The config (tsconfig.json or jsconfig.json) a file is analysed with.
 */
public final class JSConfigFactory {
  private JSConfigFactory() {
  }

  /** The file's config; a jsconfig.json counts too. */
  @Nullable
  public static JSConfig getConfigForPsiFile(@Nullable PsiFile file) {
    return TypeScriptConfigUtil.getConfigForPsiFile(file, true);
  }
}
