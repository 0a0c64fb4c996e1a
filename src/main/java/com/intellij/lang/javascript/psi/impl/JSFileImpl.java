package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.Language;
import com.intellij.psi.FileViewProvider;

import org.jetbrains.annotations.NotNull;

/**
 * PSI file of JavaScript and its dialects; the language given is the dialect whose parser built
 * the file's tree.
 */
public class JSFileImpl extends JSFileBaseImpl {
  public JSFileImpl(@NotNull FileViewProvider viewProvider, @NotNull Language language) {
    super(viewProvider, language);
  }

  @Override
  public String toString() {
    return "JSFile:" + getName();
  }
}
