package com.intellij.lang.javascript.psi.types.guard;

import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSControlFlowScope;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSPrefixExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.controlflow.JSControlFlowService;
import com.intellij.lang.javascript.psi.controlflow.instruction.JSConditionInstruction;
import com.intellij.lang.javascript.psi.types.JSDecoratedType.TypeDecoration;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The checks of conditions that the type guards read: signs, typeof expressions, string literals.
 */
public final class JSTypeGuardChecker {
  /** What a read `x.y` proves of x. */
  public static final Set<TypeDecoration> NOTNULL_NOTUNDEFINED = EnumSet.of(TypeDecoration.NOT_NULL, TypeDecoration.NOT_UNDEFINED);

  private JSTypeGuardChecker() {
  }

  /**
   * `!=` and `!==`: the check holds where the sides differ.
   */
  public static boolean isNegativeSign(@NotNull IElementType sign) {
    return sign == JSTokenTypes.NE || sign == JSTokenTypes.NEQEQ;
  }

  /**
   * The expression where it is `typeof operand`; null otherwise.
   */
  public static @Nullable JSPrefixExpression getTypeOfPrefixExpression(@Nullable JSExpression expression) {
    return expression instanceof JSPrefixExpression && ((JSPrefixExpression)expression).getOperationSign() == JSTokenTypes.TYPEOF_KEYWORD
           ? (JSPrefixExpression)expression
           : null;
  }

  public static boolean isStringLiteralExpression(@Nullable JSExpression expression) {
    return expression instanceof JSLiteralExpression && ((JSLiteralExpression)expression).isStringLiteral();
  }

  /** A reference whose value the flow of its scope follows: an unqualified name. */
  public static boolean isNarrowableReference(@NotNull JSReferenceExpression reference) {
    return reference.getQualifier() == null && reference.getReferenceName() != null;
  }

  /** What one step of the flow tells of a name's value. */
  private enum Value {NULL, UNDEFINED, SET}

  /**
   * What the flow of the reference's scope tells of its value. Going back from the reference on every path, a path ends at the
   * last write of the name (a declaration without initializer writes undefined), at a condition that proved the name set
   * ({@code if (x)}, {@code x != null}) or at a dereference of it ({@code x.y}); a path that reaches the scope's entry tells
   * nothing. Null or undefined on every ending path gives the INFERRED_ decorations, on some of them the INFERRED_POSSIBLY_ ones.
   */
  public static @NotNull Set<TypeDecoration> getDecoratorsForExpression(@NotNull JSExpression expression) {
    Set<TypeDecoration> result = EnumSet.noneOf(TypeDecoration.class);
    JSControlFlowScope scope = PsiTreeUtil.getParentOfType(expression, JSControlFlowScope.class);
    if (!(expression instanceof JSReferenceExpression) || !isNarrowableReference((JSReferenceExpression)expression) || scope == null) {
      return result;
    }
    String name = ((JSReferenceExpression)expression).getReferenceName();
    Deque<Instruction> queue = new ArrayDeque<>();
    for (Instruction instruction : JSControlFlowService.getService(expression.getProject()).getControlFlow(scope).getInstructions()) {
      if (instruction.getElement() == expression) queue.addAll(instruction.allPred());
    }
    Set<Value> values = EnumSet.noneOf(Value.class);
    Set<Instruction> visited = new HashSet<>();
    while (!queue.isEmpty()) {
      Instruction instruction = queue.pop();
      if (!visited.add(instruction)) continue;
      Value value = instruction.num() == 0 ? Value.SET : getValueAt(instruction, name);
      if (value != null) values.add(value);
      else queue.addAll(instruction.allPred());
    }
    boolean isNull = values.contains(Value.NULL);
    boolean isUndefined = values.contains(Value.UNDEFINED);
    if (!isNull && !isUndefined) return result;
    if (values.contains(Value.SET)) {
      result.add(isNull && isUndefined ? TypeDecoration.INFERRED_POSSIBLY_NULL_OR_UNDEFINED
                                       : isNull ? TypeDecoration.INFERRED_POSSIBLY_NULL : TypeDecoration.INFERRED_POSSIBLY_UNDEFINED);
    }
    else {
      result.add(isNull && isUndefined ? TypeDecoration.INFERRED_NULL_OR_UNDEFINED
                                       : isNull ? TypeDecoration.INFERRED_NULL : TypeDecoration.INFERRED_UNDEFINED);
    }
    return result;
  }

  /** The name's value after the instruction where it writes or proves the name; null where it tells nothing of it. */
  private static @Nullable Value getValueAt(@NotNull Instruction instruction, @NotNull String name) {
    PsiElement element = instruction.getElement();
    if (element instanceof JSVariable && name.equals(((JSVariable)element).getName())) {
      JSExpression initializer = ((JSVariable)element).getInitializer();
      return initializer == null ? Value.UNDEFINED : getValue(initializer);
    }
    if (element instanceof JSDefinitionExpression && isName(((JSDefinitionExpression)element).getExpression(), name)) {
      JSExpression value = ((JSDefinitionExpression)element).getInitializer();
      return value == null ? Value.SET : getValue(value);
    }
    if (instruction instanceof JSConditionInstruction) {
      boolean value = ((JSConditionInstruction)instruction).getValue();
      if (isName(element, name)) return value ? Value.SET : null;
      if (element instanceof JSPrefixExpression && ((JSPrefixExpression)element).getOperationSign() == JSTokenTypes.EXCL &&
          isName(((JSPrefixExpression)element).getExpression(), name)) {
        return value ? null : Value.SET;
      }
      if (element instanceof JSBinaryExpression binary && binary.getOperationSign() != null &&
          (binary.getOperationSign() == JSTokenTypes.NE || binary.getOperationSign() == JSTokenTypes.EQEQ) &&
          (isName(binary.getLOperand(), name) && isNullOrUndefined(binary.getROperand()) ||
           isName(binary.getROperand(), name) && isNullOrUndefined(binary.getLOperand()))) {
        return isNegativeSign(binary.getOperationSign()) == value ? Value.SET : null;
      }
      return null;
    }
    if (isName(element, name)) {
      PsiElement parent = element.getParent();
      boolean dereferenced = parent instanceof JSReferenceExpression && ((JSReferenceExpression)parent).getQualifier() == element ||
                             parent instanceof JSCallExpression && ((JSCallExpression)parent).getMethodExpression() == element;
      return dereferenced ? Value.SET : null;
    }
    return null;
  }

  private static boolean isName(@Nullable PsiElement element, @NotNull String name) {
    return element instanceof JSReferenceExpression && isNarrowableReference((JSReferenceExpression)element) &&
           name.equals(((JSReferenceExpression)element).getReferenceName());
  }

  private static boolean isNullOrUndefined(@Nullable JSExpression expression) {
    return expression != null && getValue(expression) != Value.SET;
  }

  private static @NotNull Value getValue(@NotNull JSExpression value) {
    String text = value.getText();
    if (value instanceof JSLiteralExpression && "null".equals(text)) return Value.NULL;
    return (value instanceof JSLiteralExpression || value instanceof JSReferenceExpression) && "undefined".equals(text)
           ? Value.UNDEFINED : Value.SET;
  }
}
