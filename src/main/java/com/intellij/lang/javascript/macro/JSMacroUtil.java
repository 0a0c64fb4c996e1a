package com.intellij.lang.javascript.macro;

import com.intellij.codeInsight.template.TemplateContextType;
import com.intellij.lang.javascript.JavaScriptCodeContextType;
import org.jetbrains.annotations.NotNull;

/**
 * Helpers of the JavaScript live templates.
 */
public final class JSMacroUtil {
  private JSMacroUtil() {
  }

  /** Whether the context type is JavaScript's or narrows it: its chain of base contexts reaches JavaScript's. */
  public static boolean isJSLikeContext(@NotNull TemplateContextType contextType) {
    for (TemplateContextType type = contextType; type != null; type = type.getBaseContextType()) {
      if (type instanceof JavaScriptCodeContextType) return true;
    }
    return false;
  }
}
