package com.intellij.lang.javascript.frameworks.modules;

import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Helpers for path mappings ("paths" in tsconfig.json) and their star patterns.
 */
public final class JSPathMappingsUtil {

  private JSPathMappingsUtil() {
  }

  @NotNull
  public static String getPatternOrMappingWithoutStar(@NotNull String patternOrMapping) {
    return StringUtil.trimEnd(patternOrMapping, "*");
  }
}
