package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.javascript.psi.resolve.QualifiedItemProcessor;
import com.intellij.lang.javascript.psi.resolve.ResultSink;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The qualified-item processor of TypeScript: works from the reference's file. Takes any sink, as the resolve processor built
 * on it hands its own.
 */
public class TypeScriptQualifiedItemProcessor<T extends ResultSink> extends QualifiedItemProcessor<T> {
  @SuppressWarnings("unchecked")
  public TypeScriptQualifiedItemProcessor(@NotNull ResultSink sink, @Nullable PsiFile containingFile) {
    super((T)sink, containingFile);
  }
}
