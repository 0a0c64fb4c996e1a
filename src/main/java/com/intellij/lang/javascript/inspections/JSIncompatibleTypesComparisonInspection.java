/*
 * Checks each binary expression for comparisons between incompatible types. createVisitor reads
 * the file once and, only for TypeScript files, fetches a checker provider that the returned
 * visitor captures and reuses for every node. Each visited binary expression passes through
 * isAcceptable and, if accepted, is handed to ValidateTypesUtil together with a type checker built
 * for that node.
 */
package com.intellij.lang.javascript.inspections;

import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSAnalysisHandlersFactory;
import com.intellij.lang.javascript.ecmascript6.TypeScriptAnnotatorCheckerProvider;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.validation.ValidateTypesUtil;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

public class JSIncompatibleTypesComparisonInspection extends JSInspection {
  @Override
  protected @NotNull PsiElementVisitor createVisitor(final @NotNull ProblemsHolder holder,
                                                     final @NotNull LocalInspectionToolSession session) {
    PsiFile file = holder.getFile();
    // Stays null outside TypeScript, so the provider's skip test applies only to TypeScript files.
    TypeScriptAnnotatorCheckerProvider checkerProvider = DialectDetector.isTypeScript(file) ? TypeScriptAnnotatorCheckerProvider.getCheckerProvider(file) : null;

    return new JSElementVisitor() {
      @Override
      public void visitJSBinaryExpression(final @NotNull JSBinaryExpression node) {
        if (isAcceptable(node)) {
          ValidateTypesUtil.checkTypesInComparison(
            node,
            JSAnalysisHandlersFactory.forElement(node).getTypeChecker(holder)
          );
        }
      }

      public boolean isAcceptable(final @NotNull JSBinaryExpression element) {
        // The provider can veto the check per element, and Flow code is excluded in every dialect.
        if(checkerProvider != null && checkerProvider.skipErrors(element)) return false;
        return !DialectDetector.isFlow(element);
      }
    };
  }
}
