package com.intellij.lang.javascript.nashorn.resolve;

import com.intellij.lang.ecmascript6.resolve.ES6QualifiedItemProcessor;
import com.intellij.lang.javascript.psi.resolve.ResultSink;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The completion processor of Nashorn scripts: Nashorn is ECMAScript 6, so a qualifier's members are taken as there.
 */
public class NashornJSQualifiedItemProcessor<T extends ResultSink> extends ES6QualifiedItemProcessor<T> {
  public NashornJSQualifiedItemProcessor(@NotNull T sink, @Nullable PsiFile hintFile) {
    super(sink, hintFile);
  }
}
