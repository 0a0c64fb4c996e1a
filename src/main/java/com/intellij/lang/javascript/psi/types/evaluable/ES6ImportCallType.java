package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.ecmascript6.psi.ES6ImportCall;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTask;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTasks;
import com.intellij.lang.javascript.psi.types.JSEvaluableTypeBase;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.openapi.util.Segment;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.text.CharacterIterator;

/**
 * The type of a dynamic import {@code import("module")}, the call kept by its text range: a promise of the module's
 * namespace, found by the evaluator that resolves the module.
 */
public final class ES6ImportCallType extends JSEvaluableTypeBase {
  public ES6ImportCallType(@NotNull ES6ImportCall importCall, @NotNull JSTypeSource source) {
    this(importCall.getTextRange(), source);
  }

  private ES6ImportCallType(@NotNull Segment range, @NotNull JSTypeSource source) {
    super(source, range);
  }

  /** Read back by the type serializer: the text range. */
  public ES6ImportCallType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }

  @Override
  protected String getPrefix() {
    return "#import";
  }

  @Override
  protected String getPostfix() {
    return "";
  }

  @Override
  protected boolean isElementAcceptable(@NotNull PsiElement element) {
    return element instanceof ES6ImportCall;
  }

  @Override
  public @NotNull JSEvaluationTask evaluate(@NotNull JSEvaluateContext evaluateContext) {
    // Module resolution is the evaluator's work; nothing to add here.
    return JSEvaluationTasks.EMPTY;
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new ES6ImportCallType(myRange, source);
  }
}
