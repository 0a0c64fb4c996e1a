package com.intellij.javascript.debugger.breakpoints;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileTypes.FileType;

import org.jetbrains.annotations.NotNull;

/**
 * Tells the debugger which template file types (JSP and the like) may hold JavaScript, so breakpoints and evaluation
 * work in the JavaScript embedded there.
 */
public abstract class JavaScriptTemplateLanguageHandler {
  public static final ExtensionPointName<JavaScriptTemplateLanguageHandler> EP_NAME =
    new ExtensionPointName<>("com.intellij.javascript.debugger.templateLanguageHandler");

  public abstract boolean isTemplateFileType(@NotNull FileType fileType);
}
