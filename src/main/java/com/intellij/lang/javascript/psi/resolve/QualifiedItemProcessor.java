package com.intellij.lang.javascript.psi.resolve;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Takes the members of a qualifier (the declarations reached through `a.` in `a.b`) for the sink's name. The hint file is the
 * file the reference is in: where one name has declarations in several files, the ones of that file are met first.
 */
public class QualifiedItemProcessor<T extends ResultSink> extends SinkResolveProcessor<T> {
  protected final @Nullable PsiFile myHintFile;

  public QualifiedItemProcessor(@NotNull T sink, @Nullable PsiFile hintFile) {
    this(sink, hintFile, hintFile);
  }

  protected QualifiedItemProcessor(@NotNull T sink, @Nullable PsiFile hintFile, @Nullable PsiElement place) {
    super(sink.getName(), place, sink);
    myHintFile = hintFile;
  }
}
