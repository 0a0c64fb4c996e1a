/*
 * Decides whether a live-template position lies at the start of a JavaScript statement that
 * satisfies a caller's predicate. Every public entry point leads into one private check. The
 * context-based overload passes the caret start offset and the element found there, while the
 * deprecated overloads pass -1 so that the element's own start is used. That check first accepts
 * an element that begins its enclosing statement. Otherwise it falls back to a test for a name
 * that ends a chain of unqualified names joined by minus signs, as in a - b - c.
 */
package com.intellij.lang.javascript;

import com.intellij.codeInsight.template.TemplateActionContext;
import com.intellij.lang.ecmascript6.psi.impl.ES6FieldStatementImpl;
import com.intellij.lang.javascript.liveTemplates.JSStatementContextTypeBase;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSStatementContextType extends JSStatementContextTypeBase {

  /**
   * Is the element is considered to be at the beginning of an JS statement.
   * Also see {@link JSStatementContextType#isInContext(PsiElement, Predicate)}.
   */
  @Deprecated
  public static boolean isInContext(@Nullable PsiElement at) {
    //noinspection deprecation
    return isInContext(at, it -> true);
  }

  /**
   * Is the element is considered to be at the beginning of an JS statement
   * and the statement matches.
   */
  @Deprecated
  public static boolean isInContext(@Nullable PsiElement at, Predicate<PsiElement> condition) {
    // Passing -1 as the offset makes the private check use the element's own start offset instead
    // of a caret position.
    return isInContext(at, -1, it -> condition.test(it));
  }

  public static boolean isInContext(@NotNull TemplateActionContext templateActionContext,
                                    @NotNull Predicate<JSStatement> condition) {
    // The element is looked up at the start offset, and the same offset is passed on so the
    // statement's start can be compared with it.
    return isInContext(templateActionContext.getFile().findElementAt(templateActionContext.getStartOffset()),
                       templateActionContext.getStartOffset(), condition);
  }

  private static boolean isInContext(@Nullable PsiElement at, int offset, @NotNull Predicate<JSStatement> condition) {
    if (!JavaScriptCodeContextType.areJavaScriptTemplatesApplicable(at)) return false;

    final JSStatement parent = PsiTreeUtil.getParentOfType(at, JSStatement.class);
    // Class field declarations count as JS statements too, but this context is never reported
    // inside them.
    if (parent instanceof ES6FieldStatementImpl) return false;

    // Without a caret offset, the element's start stands in, so the offset comparison below holds
    // whenever the element starts its statement.
    if (offset == -1) offset = at.getTextRange().getStartOffset();

    // Accepted when the element starts its statement and either the caret sits exactly at that
    // start or the element's token is in the identifier-name set, and the condition holds for that
    // statement.
    if (parent != null &&
        parent.getTextRange().getStartOffset() == at.getTextRange().getStartOffset() &&
        (offset == parent.getTextRange().getStartOffset() ||
         JSKeywordSets.IDENTIFIER_NAMES.contains(at.getNode().getElementType())) &&
        condition.test(parent)) {
      return true;
    }

    // The fallback treats the element's parent as the name reference, and that reference's
    // grandparent must be a statement that matches the condition.
    return isSeparatedMinusName(at.getParent(), it -> it instanceof JSStatement && condition.test((JSStatement)it));
  }

  /**
   * The grandparent test means that in a - b - c only c can pass, because only its binary parent
   * sits directly inside the statement.
   */
  public static boolean isSeparatedMinusName(@NotNull PsiElement refExpression, @NotNull Predicate<? super PsiElement> expectedParent) {
    PsiElement topParent = refExpression.getParent();
    PsiElement place = topParent != null ? topParent.getParent() : null;
    if (place == null || !expectedParent.test(place)) {
      return false;
    }
    return isChainedMinusBinaryExpression(refExpression);
  }

  /**
   * For case:<br/>
   * <code>
   * select<br/>
   * private,<br/>
   * static,<br/>
   * Date -<br/>
   * private -<br/>
   * count(*)<br/>
   * from tab<br/>
   * </code>
   */
  private static boolean isChainedMinusBinaryExpression(@NotNull PsiElement refExpression) {
    PsiElement grandParent = refExpression.getParent();
    if (!(grandParent instanceof JSBinaryExpression)) {
      return false;
    }
    // The element before the reference, ignoring whitespace and comments, must be the minus token
    // itself; any other sibling there fails the check.
    PsiElement sibling = PsiTreeUtil.skipWhitespacesAndCommentsBackward(refExpression);
    if (sibling == null) {
      return false;
    }
    if (sibling.getNode().getElementType() != JSTokenTypes.MINUS) {
      return false;
    }
    PsiElement beforeMinus = PsiTreeUtil.skipWhitespacesAndCommentsBackward(sibling);
    // In a - b - c the left side of the last minus is the binary a - b. Its right operand b is
    // checked the same way by recursion, until a plain name before a minus ends the chain.
    if (beforeMinus instanceof JSBinaryExpression) {
      final JSExpression rOperand = ((JSBinaryExpression)beforeMinus).getROperand();
      if (rOperand instanceof JSReferenceExpression && ((JSReferenceExpression)rOperand).getQualifier() == null) {
        if (refExpression != rOperand) {
          return isChainedMinusBinaryExpression(rOperand);
        }
      }
    }
    // The chain must end in an unqualified name, so x.y - c is rejected.
    return beforeMinus instanceof JSReferenceExpression && ((JSReferenceExpression)beforeMinus).getQualifier() == null;
  }
}
