/*
 * Classifies a usage by looking at most two levels up the tree. A JSDefinitionExpression directly
 * above the usage is stepped over, and then the parent alone decides the result. An assignment
 * whose left operand is the usage gives Write or ReadWrite, a prefix `++`/`--` or any postfix
 * expression gives ReadWrite, and everything else is Read. The class keeps no state, so the shared
 * ourInstance serves every caller.
 */
package com.intellij.lang.javascript.findUsages;

import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSPostfixExpression;
import com.intellij.lang.javascript.psi.JSPrefixExpression;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

/**
 * Tells whether a usage of a JavaScript symbol reads it, writes it (the target of {@code =}) or both (the target of a
 * compound assignment, {@code ++} or {@code --}).
 */
public class JSReadWriteAccessDetector extends ReadWriteAccessDetector {
  public static final JSReadWriteAccessDetector ourInstance = new JSReadWriteAccessDetector();

  public @NotNull Access getExpressionAccess(@NotNull PsiElement expression) {
    PsiElement target = expression;
    PsiElement parent = expression.getParent();
    if (parent instanceof JSDefinitionExpression) {
      target = parent;
      parent = parent.getParent();
    }
    // The identity check keeps right-hand usages as reads: in `x = y`, y fails it and falls
    // through to Read.
    if (parent instanceof JSAssignmentExpression && ((JSAssignmentExpression)parent).getLOperand() == target) {
      // Only a plain `=` is a pure write; `x += 1` reads x first, so any other sign gives
      // ReadWrite.
      return ((JSAssignmentExpression)parent).getOperationSign() == JSTokenTypes.EQ ? Access.Write : Access.ReadWrite;
    }
    if (parent instanceof JSPrefixExpression) {
      IElementType sign = ((JSPrefixExpression)parent).getOperationSign();
      // Other prefix signs, such as `!x` or `-x`, fall through to Read.
      if (sign == JSTokenTypes.PLUSPLUS || sign == JSTokenTypes.MINUSMINUS) return Access.ReadWrite;
    }
    // Any postfix expression counts as ReadWrite; its sign is not checked.
    if (parent instanceof JSPostfixExpression) return Access.ReadWrite;
    return Access.Read;
  }
}
