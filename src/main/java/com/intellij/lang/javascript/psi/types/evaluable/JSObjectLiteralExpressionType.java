/*
 * Evaluates the type of an object literal, found again by its stored text range, into a record of
 * its named properties. substituteImpl builds that record on each call, while evaluate returns the
 * empty task. The prefix #object and the empty postfix shape the type text. isElementAcceptable
 * accepts only object literal expressions.
 */
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTask;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTasks;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSEvaluableTypeBase;
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.recordImpl.PropertySignatureImpl;
import com.intellij.openapi.util.Segment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.List;

/**
 * The type of an object literal, the literal kept by its text range: a record with one property per named property of the
 * literal, typed by its value (or by its function for methods and accessors).
 */
public final class JSObjectLiteralExpressionType extends JSEvaluableTypeBase {
  public JSObjectLiteralExpressionType(@NotNull JSObjectLiteralExpression expression, @NotNull JSTypeSource source) {
    // Only the literal's text range is kept, not the element itself.
    this(expression.getTextRange(), source);
  }

  private JSObjectLiteralExpressionType(@NotNull Segment range, @NotNull JSTypeSource source) {
    super(source, range);
  }

  /** Read back by the type serializer: the text range. */
  public JSObjectLiteralExpressionType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }

  @Override
  protected String getPrefix() {
    return "#object";
  }

  @Override
  protected String getPostfix() {
    return "";
  }

  @Override
  protected boolean isElementAcceptable(@NotNull PsiElement element) {
    return element instanceof JSObjectLiteralExpression;
  }

  @Override
  protected @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    PsiElement literal = findElementToProcess(myRange);
    // When no literal is found at the range, the type is any rather than an empty record.
    if (literal == null) return JSAnyType.get(getSource());
    List<JSRecordType.TypeMember> members = new ArrayList<>();
    // Only direct JSProperty children are read, and a property with no name is skipped.
    for (JSProperty property : PsiTreeUtil.getChildrenOfTypeAsList(literal, JSProperty.class)) {
      String name = property instanceof PsiNamedElement ? ((PsiNamedElement)property).getName() : null;
      if (name == null) continue;
      JSFunction function = property.tryGetFunctionInitializer();
      // A property with a function initializer, such as a method, is typed from the function; any
      // other property is typed from its value expression. For example, { a: 1, f() {} } gives a
      // record where a is typed from 1 and f is typed from the method.
      JSType type = function != null ? JSResolveUtil.getElementJSType(function) : JSResolveUtil.getExpressionJSType(property.getValue());
      members.add(new PropertySignatureImpl(name, type, false, false, property));
    }
    return new JSRecordTypeImpl(getSource(), members);
  }

  @Override
  public @NotNull JSEvaluationTask evaluate(@NotNull JSEvaluateContext evaluateContext) {
    // The value comes from substituteImpl.
    return JSEvaluationTasks.EMPTY;
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    // The copy keeps the same range and takes the new source.
    return new JSObjectLiteralExpressionType(myRange, source);
  }
}
