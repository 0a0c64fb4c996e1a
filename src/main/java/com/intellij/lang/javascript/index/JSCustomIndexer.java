package com.intellij.lang.javascript.index;

import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

/**
 * Walks one file while it is indexed and hands what it finds to the index content builder
 * (JSDialectSpecificHandlersFactory.createCustomIndexer); each dialect may index more.
 */
public class JSCustomIndexer {
  protected final @NotNull PsiFile myFile;
  protected final @NotNull JSIndexContentBuilder myIndexBuilder;

  public JSCustomIndexer(@NotNull PsiFile file, @NotNull JSIndexContentBuilder indexBuilder) {
    myFile = file;
    myIndexBuilder = indexBuilder;
  }
}
