/*
 * Treats JSP and JSPX files as template files for JavaScript debugging, by comparing the given
 * file type against those two standard types.
 */
package com.intellij.javascript.debugger.javaee;

import com.intellij.javascript.debugger.breakpoints.JavaScriptTemplateLanguageHandler;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.StdFileTypes;

import org.jetbrains.annotations.NotNull;

final class JavaScriptJspLanguageHandler extends JavaScriptTemplateLanguageHandler {

  @Override
  public boolean isTemplateFileType(@NotNull final FileType fileType) {
    return fileType.equals(StdFileTypes.JSP) || fileType.equals(StdFileTypes.JSPX);
  }
}
