package com.intellij.lang.javascript.psi.impl;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.psi.FileViewProvider;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the PSI files of JavaScript and its dialects: a file whose declarations are read from its stub tree where it
 * has one, from its syntax tree otherwise.
 */
public abstract class JSFileBaseImpl extends PsiFileBase implements JSFile {
  protected JSFileBaseImpl(@NotNull FileViewProvider viewProvider, @NotNull Language language) {
    super(viewProvider, language);
  }
}
