/*
 * Offers "case value:" completions inside a switch for candidate values that no existing case
 * already covers. It fires either when the caret's case clause starts with a parse error or when
 * an unqualified reference begins an expression statement inside a case clause. addVariants
 * collects all candidate values, drops the existing ones, quotes names with the code-style quote
 * character, and reformats the enclosing clause once an item is inserted.
 */
package com.intellij.lang.javascript.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.intentions.JSSwitchBranchesProcessor;
import com.intellij.lang.javascript.psi.JSCaseClause;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSSwitchStatement;
import com.intellij.lang.javascript.refactoring.FormatFixer;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class JSSwitchCasesCompletionContributor extends CompletionContributor {

  @Override
  public void fillCompletionVariants(@NotNull final CompletionParameters parameters, @NotNull final CompletionResultSet result) {
    super.fillCompletionVariants(parameters, result);
    final PsiElement position = parameters.getPosition();
    final PsiElement parent = position.getParent();
    // Covers clauses whose first child is an error element, meaning the typed text was not parsed
    // as a valid case label.
    if (parent instanceof JSCaseClause && parent.getFirstChild() instanceof PsiErrorElement) {
      final JSSwitchStatement statement = ((JSCaseClause)parent).getSwitchStatement();
      if (statement == null) {
        return;
      }
      addVariants(result, statement);
    }
    else if (parent instanceof JSReferenceExpression && ((JSReferenceExpression)parent).getQualifier() == null) {
      final PsiElement statement = parent.getParent();
      if (statement instanceof JSExpressionStatement) {
        final PsiElement clause = statement.getParent();
        // Equal offsets mean the reference is the very start of its statement, so typing inside a
        // larger expression like x = a does not offer cases.
        if (clause instanceof JSCaseClause && parent.getTextOffset() == statement.getTextOffset()) {
          final JSSwitchStatement switchStatement = ((JSCaseClause)clause).getSwitchStatement();
          if (switchStatement == null) {
            return;
          }
          addVariants(result, switchStatement);
        }
      }
    }
  }

  private static void addVariants(@NotNull CompletionResultSet result, final JSSwitchStatement statement) {
    final List<JSSwitchBranchesProcessor.JSEnumValue> possibleVariants = JSSwitchBranchesProcessor.getAllCaseVariants(statement);
    final Set<Object> existingVariants =
      JSSwitchBranchesProcessor.getExistingValues(JSSwitchBranchesProcessor.getExistingVariants(statement));
    final char quote = JSCodeStyleSettings.getQuoteChar(statement);
    for (JSSwitchBranchesProcessor.JSEnumValue variant : possibleVariants) {
      // Existing cases are matched by value, not by text, so a value already handled is never
      // offered twice.
      if (existingVariants.contains(variant.value())) {
        continue;
      }
      // Items get smart-keyword priority and bold rendering so they stand out among ordinary
      // completions.
      result.addElement(JSCompletionUtil.withJSLookupPriority(
        LookupElementBuilder.create("case " + variant.asPropertyName(quote) + ":")
          .withBoldness(true)
          .withInsertHandler((context, item) -> {
            // After insertion the clause is found from the start offset of the inserted text; if
            // none encloses it, no reformatting happens.
            final PsiElement element = context.getFile().findElementAt(context.getStartOffset());
            final JSCaseClause clause = PsiTreeUtil.getParentOfType(element, JSCaseClause.class);
            if (clause != null) {
              FormatFixer.create(clause, FormatFixer.Mode.Reformat).fixFormat();
            }
          }), JSLookupPriority.SMART_KEYWORDS_PRIORITY));
    }
  }
}
