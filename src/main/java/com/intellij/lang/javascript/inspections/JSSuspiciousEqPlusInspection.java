/*
 * Reports assignments written as "a =+ b", where a unary plus sits directly after "=" and "+=" was
 * probably meant. It offers a fix that rewrites them to "a += b". The visitor checks that the
 * right operand is a unary plus and that no whitespace lies between the operator and it. The fix
 * then rewrites the operand and the operator token.
 */
package com.intellij.lang.javascript.inspections;

import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSPrefixExpression;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;

import java.util.Objects;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class JSSuspiciousEqPlusInspection extends JSInspection {
  @Override
  protected @NotNull PsiElementVisitor createVisitor(@NotNull final ProblemsHolder holder,
                                                      @NotNull LocalInspectionToolSession session) {
    return new JSElementVisitor() {
      @Override
      public void visitJSAssignmentExpression(@NotNull JSAssignmentExpression node) {
        super.visitJSAssignmentExpression(node);
        JSExpression expression = node.getROperand();
        if (expression instanceof JSPrefixExpression
            && ((JSPrefixExpression)expression).getOperationSign() == JSTokenTypes.PLUS) {
          // In "a = +b" the previous sibling is whitespace, so only the adjacent form is reported.
          PsiElement prev = expression.getPrevSibling();
          ASTNode operationNode = node.getOperationNode();
          // Without an operator node there is no token to compare or highlight.
          if (operationNode == null) return;
          PsiElement operation = operationNode.getPsi();
          // "=+" written with no space between the two signs
          if (prev == operation) {
            // The offset is relative to the assignment and covers the two characters "=+". In
            // "x=+y" the operator is at 1, so the range is 1 to 3.
            int start = operation.getStartOffsetInParent();
            holder.registerProblem(node,
                                   new TextRange(start, start + 2),
                                   JavaScriptBundle.message("js.suspicious.eq.plus.inspection.desc"),
                                   new ReplaceWithPlusEqFix(node));
          }
        }
      }
    };
  }

  /**
   * Holds the assignment as its start element and replaces it in two steps.
   */
  private static final class ReplaceWithPlusEqFix extends LocalQuickFixOnPsiElement {

    private ReplaceWithPlusEqFix(JSAssignmentExpression node) {
      super(node);
    }

    @Override
    public @NotNull String getText() {
      return JavaScriptBundle.message("js.suspicious.eq.plus.fix.name");
    }

    @Override
    public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
      JSAssignmentExpression expression = (JSAssignmentExpression)startElement;
      // The cast relies on the visitor reporting only assignments whose right operand is a
      // unary-plus prefix expression.
      JSPrefixExpression rOperand = (JSPrefixExpression)Objects.requireNonNull(expression.getROperand());
      // First "a =+ b" becomes "a = b" by dropping the unary plus. Then the operator token is
      // swapped, giving "a += b".
      rOperand.replace(rOperand.getExpression());
      Objects.requireNonNull(expression.getOperationNode()).getPsi().replace(JSChangeUtil.createTokenElement(expression, JSTokenTypes.PLUSEQ, "+="));
    }

    @Override
    public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
      // The family name reuses the fix text, so both show the same message.
      return JavaScriptBundle.message("js.suspicious.eq.plus.fix.name");
    }
  }
}
