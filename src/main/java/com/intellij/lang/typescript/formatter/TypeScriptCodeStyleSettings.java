package com.intellij.lang.typescript.formatter;

import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import org.jetbrains.annotations.NotNull;

/**
 * TypeScript code style: the JavaScript options, kept apart for TypeScript files, and the wrapping of object types.
 */
public class TypeScriptCodeStyleSettings extends JSCodeStyleSettings {
  public int OBJECT_TYPES_WRAP = CommonCodeStyleSettings.WRAP_ALWAYS;

  public TypeScriptCodeStyleSettings(@NotNull CodeStyleSettings container) {
    super("TypeScriptCodeStyleSettings", container);
  }
}
