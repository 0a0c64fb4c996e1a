package com.intellij.lang.javascript.psi.util;

import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSDestructuringArrayRestElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSDestructuringContainer;
import com.intellij.lang.javascript.psi.JSDestructuringElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSForInStatement;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.JSDestructuringProperty;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers for destructuring patterns ({@code {a, b: [c]} = x}).
 */
public final class JSDestructuringUtil {
  private JSDestructuringUtil() {
  }

  /**
   * True for a part of a destructuring pattern that holds the declared names: an object or array pattern, a property of an
   * object pattern, a rest element of an array pattern.
   */
  public static boolean isDestructuring(@Nullable PsiElement element) {
    return element instanceof JSDestructuringContainer ||
           element instanceof JSDestructuringProperty ||
           element instanceof JSDestructuringArrayRestElement;
  }

  /**
   * Whether the reference is a target inside a destructuring pattern on the left of an assignment ({@code a} in
   * {@code [a, b] = x}) or of a for-in/for-of loop ({@code a} in {@code for ([a] of xs)}).
   */
  public static boolean parentIsDestructuringAssignmentLHS(@NotNull JSReferenceExpression reference) {
    PsiElement element = reference;
    PsiElement parent = reference.getParent();
    while (isDestructuring(parent) || parent instanceof JSArrayLiteralExpression || parent instanceof JSObjectLiteralExpression ||
           parent instanceof JSProperty) {
      element = parent;
      parent = parent.getParent();
    }
    if (element == reference) return false;
    if (parent instanceof JSDefinitionExpression) {
      element = parent;
      parent = parent.getParent();
    }
    return parent instanceof JSAssignmentExpression && ((JSAssignmentExpression)parent).getLOperand() == element ||
           parent instanceof JSForInStatement && ((JSForInStatement)parent).getVariableExpression() == element;
  }

  /**
   * For a target inside a destructuring pattern on the left of an assignment, the value assigned to the whole pattern
   * ({@code x} for a in {@code [a, b] = x}), or of a for-in/for-of loop, the collection it walks; null for other references.
   */
  public static @Nullable JSExpression getDestructuringAssignmentSource(@NotNull JSReferenceExpression reference) {
    if (!parentIsDestructuringAssignmentLHS(reference)) return null;
    PsiElement owner = PsiTreeUtil.getParentOfType(reference, JSAssignmentExpression.class, JSForInStatement.class);
    if (owner instanceof JSForInStatement) return ((JSForInStatement)owner).getCollectionExpression();
    return owner != null ? ((JSAssignmentExpression)owner).getROperand() : null;
  }

  /**
   * The variable's own initializer, or for a name declared in a destructuring pattern the value the whole pattern is
   * initialized with ({@code x} in {@code const {a: [b]} = x} for b); null where there is none.
   */
  public static @Nullable JSExpression getNearestInitializerStubSafely(@NotNull JSVariable variable) {
    JSExpression initializer = variable.getInitializerOrStub();
    if (initializer != null) return initializer;
    PsiElement parent = variable.getParent();
    while (isDestructuring(parent)) {
      parent = parent.getParent();
    }
    if (!(parent instanceof JSDestructuringElement) || !((JSDestructuringElement)parent).hasOwnInitializer()) return null;
    ASTNode eq = parent.getNode().findChildByType(JSTokenTypes.EQ);
    for (ASTNode node = eq != null ? eq.getTreeNext() : null; node != null; node = node.getTreeNext()) {
      if (node.getPsi() instanceof JSExpression) return (JSExpression)node.getPsi();
    }
    return null;
  }

  /**
   * For a name declared in a destructuring pattern, the value the whole pattern is initialized with ({@code foo()} in
   * {@code const {x} = foo()}); null for other variables and for a pattern without one.
   */
  public static @Nullable JSExpression getNearestDestructuringInitializer(@NotNull JSVariable variable) {
    PsiElement parent = variable.getParent();
    if (!isDestructuring(parent)) return null;
    while (isDestructuring(parent)) {
      parent = parent.getParent();
    }
    if (!(parent instanceof JSDestructuringElement) || !((JSDestructuringElement)parent).hasOwnInitializer()) return null;
    ASTNode eq = parent.getNode().findChildByType(JSTokenTypes.EQ);
    for (ASTNode node = eq != null ? eq.getTreeNext() : null; node != null; node = node.getTreeNext()) {
      if (node.getPsi() instanceof JSExpression) return (JSExpression)node.getPsi();
    }
    return null;
  }

  /**
   * The first parent of the element that is no part of a destructuring pattern nor the destructuring element around it: the
   * var statement of {@code const {a} = o}.
   */
  public static @Nullable PsiElement getParentSkippingDestructuring(@NotNull PsiElement element) {
    PsiElement parent = element.getParent();
    while (isDestructuring(parent) || parent instanceof JSDestructuringElement) {
      parent = parent.getParent();
    }
    return parent;
  }
}
