package com.intellij.lang.javascript.refactoring.changeSignature;

import com.intellij.lang.Language;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * The change-signature dialog of JavaScript functions: its parameter table edits code of the
 * function's own dialect.
 */
public final class JSChangeSignatureDialog {
  private JSChangeSignatureDialog() {
  }

  /** The JavaScript dialect of the element; plain JavaScript where the element is of no dialect. */
  @NotNull
  public static JSLanguageDialect getDialectFromContext(@NotNull PsiElement context) {
    Language language = DialectDetector.languageOfElement(context);
    return language instanceof JSLanguageDialect ? (JSLanguageDialect)language : JavascriptLanguage.INSTANCE;
  }

  /** The file type of the element's dialect; the JavaScript file type where the dialect has none. */
  @NotNull
  public static LanguageFileType getFileTypeFromContext(@NotNull PsiElement context) {
    LanguageFileType fileType = getDialectFromContext(context).getAssociatedFileType();
    return fileType != null ? fileType : JavaScriptFileType.INSTANCE;
  }
}
