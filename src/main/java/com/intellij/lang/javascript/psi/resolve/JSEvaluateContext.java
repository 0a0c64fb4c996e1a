package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where a type is evaluated: the file the evaluation is done for (null: no particular file), and whether types inferred from
 * the usages of parameters may be added (off while such types are themselves being inferred, so the inference does not feed
 * itself); and, where the evaluation reads a type through an element, that element (its source: a variable whose initializer
 * is evaluated, or the expression being evaluated). Contexts are compared by value, as evaluation results are cached per
 * context.
 */
public final class JSEvaluateContext {
  private final @Nullable PsiFile myTargetFile;
  private final boolean myUsageBasedTypesAllowed;
  private final @Nullable PsiElement mySource;

  public JSEvaluateContext(@Nullable PsiFile targetFile) {
    this(targetFile, true);
  }

  public JSEvaluateContext(@Nullable PsiFile targetFile, boolean usageBasedTypesAllowed) {
    this(targetFile, usageBasedTypesAllowed, null);
  }

  private JSEvaluateContext(@Nullable PsiFile targetFile, boolean usageBasedTypesAllowed, @Nullable PsiElement source) {
    myTargetFile = targetFile;
    myUsageBasedTypesAllowed = usageBasedTypesAllowed;
    mySource = source;
  }

  /** This context, reading types through the element. */
  public @NotNull JSEvaluateContext withSource(@Nullable PsiElement source) {
    return new JSEvaluateContext(myTargetFile, myUsageBasedTypesAllowed, source);
  }

  public @Nullable PsiElement getSource() {
    return mySource;
  }

  /** The expression being evaluated, where the source is one. */
  public @Nullable JSExpression getProcessedExpression() {
    return mySource instanceof JSExpression ? (JSExpression)mySource : null;
  }

  /** Whether types are kept strict: in a TypeScript target file; elsewhere strict declared types are read as non-strict. */
  public boolean isStrict() {
    return myTargetFile != null && DialectDetector.isTypeScript(myTargetFile);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof JSEvaluateContext)) return false;
    JSEvaluateContext context = (JSEvaluateContext)o;
    return myUsageBasedTypesAllowed == context.myUsageBasedTypesAllowed && Objects.equals(myTargetFile, context.myTargetFile) &&
           Objects.equals(mySource, context.mySource);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myTargetFile, myUsageBasedTypesAllowed, mySource);
  }
}
