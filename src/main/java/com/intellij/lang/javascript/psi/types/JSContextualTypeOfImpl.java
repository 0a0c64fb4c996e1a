/*
 * A placeholder type for the contextual expected type of one expression, which it finds again by
 * the expression's text range rather than by holding the element. Serialization goes through the
 * base class with the "#ctypeof" prefix and an empty postfix. The type is resolved only by
 * substitution, which looks up the expression at the stored range and asks the dialect handlers
 * for its CONTEXTUAL expected type. When no expression is found there, or substitution makes no
 * progress, it becomes the any type.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.psi.JSExpectedTypeKind;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeWithIncompleteSubstitution;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTask;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTasks;
import com.intellij.lang.javascript.psi.types.evaluable.JSEvaluableOnlyType;
import com.intellij.openapi.util.Segment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.text.CharacterIterator;

import org.jetbrains.annotations.NotNull;

public final class JSContextualTypeOfImpl extends JSEvaluableTypeBase implements JSTypeWithIncompleteSubstitution, JSEvaluableOnlyType {
  public JSContextualTypeOfImpl(@NotNull JSExpression expression, @NotNull JSTypeSource source) {
    // Only the text range is kept, so the expression must be found again at substitution time
    // through findElementToProcess.
    this(expression.getTextRange(), source);
  }

  JSContextualTypeOfImpl(@NotNull JSTypeSource source,
                         @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }


  JSContextualTypeOfImpl(@NotNull Segment range, @NotNull JSTypeSource source) {
    super(source, range);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
  }

  @Override
  protected String getPrefix() {
    return "#ctypeof";
  }

  @Override
  protected String getPostfix() {
    return "";
  }

  @Override
  protected boolean isElementAcceptable(@NotNull PsiElement element) {
    return element instanceof JSExpression;
  }

  @Override
  @NotNull
  protected JSContextualTypeOfImpl copyWithNewSource(@NotNull JSTypeSource source) {
    PsiFile scope = getSource().getScope();
    assert scope != null;
    // The copy keeps the same range and changes only the source, so it still points at the same
    // expression.
    return new JSContextualTypeOfImpl(myRange, source);
  }

  @NotNull
  @Override
  public JSType substituteCompletely() {
    JSType type = substitute();
    // If substitution returns this placeholder unchanged, the any type is returned instead, so
    // callers of the complete form never get back the unresolved placeholder.
    return type == this ? JSAnyType.get(getSource()) : type;
  }

  @Override
  public JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    PsiElement toProcess = findElementToProcess(myRange);
    // The range may no longer hold an expression, for example if the text around it has changed,
    // and that case falls back to the any type.
    if (!(toProcess instanceof JSExpression)) return JSAnyType.get(getSource());

    return JSDialectSpecificHandlersFactory.findExpectedType((JSExpression)toProcess, JSExpectedTypeKind.CONTEXTUAL);
  }

  @Override
  @NotNull
  public JSEvaluationTask evaluate(@NotNull JSEvaluateContext evaluateContext) {
    // Evaluation adds no tasks, so this type gets its result only from substituteImpl.
    return JSEvaluationTasks.EMPTY;
  }
}
