/*
 * Flags jQuery calls whose selector is written in a costly way. The visitor looks only at
 * unqualified jQuery(...) or $(...) calls with exactly one argument, and takes the leftmost string
 * literal of that argument as the selector. If the option is off, it reports attribute and pseudo
 * selectors. It also reports a call that occurs more than once in its enclosing scope or block.
 */
package com.intellij.lang.javascript.inspections;

import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.options.OptPane;
import com.intellij.javascript.JavaScriptReferenceContributor;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExecutionScope;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSIfStatement;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.templateLanguages.OuterLanguageElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;

public class JSJQueryEfficiencyInspection extends JSInspection {
  private static final boolean JQUERY_ENABLED = true;

  /**
   * Exposed as a checkbox through getOptionsPane. The option name there must match this field
   * name.
   */
  public boolean myAllowAttributeAndPseudoSelectors = true;

  @Override
  public @NotNull OptPane getOptionsPane() {
    return OptPane.pane(OptPane.checkbox("myAllowAttributeAndPseudoSelectors", JavaScriptBundle.message("js.jquery.efficiency.inspection.allow.attribute.and.pseudo.selectors")));
  }

  @Override
  protected @NotNull PsiElementVisitor createVisitor(final ProblemsHolder holder, final LocalInspectionToolSession session) {
    return new JSElementVisitor() {
      @Override
      public void visitJSCallExpression(final @NotNull JSCallExpression node) {
        if (JQUERY_ENABLED) {
          JSExpression methodExpression = node.getMethodExpression();
          if (methodExpression instanceof JSReferenceExpression) {
            JSReferenceExpression refExpr = (JSReferenceExpression)methodExpression;
            if (refExpr.getQualifier() == null) {
              String name = refExpr.getReferencedName();
              if ("jQuery".equals(name) || "$".equals(name)) {
                JSExpression[] arguments = node.getArguments();
                // Calls with zero or several arguments, such as a selector plus a context, are not
                // checked.
                if (arguments.length == 1) {
                  JSExpression selector = arguments[0];

                  JSExpression leftmostLiteral = selector;

                  // A concatenation such as '#list' + id + ' li' parses as (('#list' + id) + '
                  // li'), so following left operands reaches '#list'. Later parts of the
                  // concatenation are never examined.
                  while(leftmostLiteral instanceof JSBinaryExpression) {
                    leftmostLiteral = ((JSBinaryExpression)leftmostLiteral).getLOperand();
                  }
                  JSLiteralExpression firstLiteral = null;
                  if (leftmostLiteral instanceof JSLiteralExpression) {
                    firstLiteral = (JSLiteralExpression)leftmostLiteral;
                  }

                  if (firstLiteral != null && firstLiteral.isQuotedLiteral()) {
                    // getText keeps the quotes, so this is the literal's source text, not its
                    // value.
                    final String selectorText = firstLiteral.getText();

                    // Raw HTML passed to jQuery creates elements rather than selecting them, so
                    // none of the checks below apply.
                    if (JavaScriptReferenceContributor.isRawHtmlJQuery(selectorText)) return;

                    // A literal with embedded template-language code has no fixed text, so it is
                    // not analysed.
                    if (PsiTreeUtil.findChildOfType(firstLiteral, OuterLanguageElement.class) != null) return;

                    if (!myAllowAttributeAndPseudoSelectors) {
                      // Both checks run independently, so a selector such as 'a[href]:first' gets
                      // two problems on the same call.
                      if (selectorText.contains("[")) {
                        holder.registerProblem(node, JavaScriptBundle.message("js.jquery.efficiency.inspection.attribute.used.message"));
                      }
                      if (selectorText.contains(":")) {
                        holder.registerProblem(node, JavaScriptBundle.message("js.jquery.efficiency.inspection.pseudoselector.used.message"));
                      }
                    }

                    // A call inside an if's unbraced branch, whose statement's parent is the if
                    // itself, skips the duplicate check.
                    JSStatement statement = PsiTreeUtil.getParentOfType(node, JSStatement.class, false);
                    if (statement != null && !(statement.getParent() instanceof JSIfStatement)) {
                      // The search scope is the nearest enclosing execution scope or block
                      // statement, whichever is closer.
                      JSElement declaredInScope = PsiTreeUtil.getParentOfType(statement, JSExecutionScope.class, JSBlockStatement.class);
                      JSExpression[] matchedExpressions = JSUtils.findExpressionOccurrences(declaredInScope, Pair.create(node, null), false);
                      // Two or more occurrences of an equivalent call in that scope mark this call
                      // as a repeated selector lookup.
                      if (matchedExpressions.length > 1) {
                        holder.registerProblem(node, JavaScriptBundle.message("js.jquery.efficiency.inspection.duplicated.selector"));
                      }
                    }
                  }
                }
              }
            }
          }
        }
        // The early returns for raw HTML and template content skip this call and so skip visiting
        // deeper.
        super.visitJSCallExpression(node);
      }
    };
  }
}
