package com.intellij.lang.javascript.psi.resolve;

import com.intellij.psi.PsiFile;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * Where a type is evaluated: the file the evaluation is done for (null: no particular file), and whether types inferred from
 * the usages of parameters may be added (off while such types are themselves being inferred, so the inference does not feed
 * itself). Contexts are compared by value, as evaluation results are cached per context.
 */
public final class JSEvaluateContext {
  private final @Nullable PsiFile myTargetFile;
  private final boolean myUsageBasedTypesAllowed;

  public JSEvaluateContext(@Nullable PsiFile targetFile) {
    this(targetFile, true);
  }

  public JSEvaluateContext(@Nullable PsiFile targetFile, boolean usageBasedTypesAllowed) {
    myTargetFile = targetFile;
    myUsageBasedTypesAllowed = usageBasedTypesAllowed;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof JSEvaluateContext)) return false;
    JSEvaluateContext context = (JSEvaluateContext)o;
    return myUsageBasedTypesAllowed == context.myUsageBasedTypesAllowed && Objects.equals(myTargetFile, context.myTargetFile);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myTargetFile, myUsageBasedTypesAllowed);
  }
}
