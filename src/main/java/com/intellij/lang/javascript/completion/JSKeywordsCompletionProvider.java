package com.intellij.lang.javascript.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSLoopStatement;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSSwitchStatement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import static com.intellij.lang.javascript.completion.JSCompletionKeyword.*;

/**
 * Offers the keywords that fit where an unqualified name is typed: the expression keywords wherever a name stands, the statement
 * keywords where the name starts a statement. Each keyword comes with its insert handler from {@link JSKeywordInsertHandlers}.
 */
public class JSKeywordsCompletionProvider extends CompletionProvider<CompletionParameters> {
  private static final List<JSCompletionKeyword> EXPRESSION_KEYWORDS =
    List.of(FUNCTION, CLASS, NEW, THIS, TYPEOF, VOID, DELETE, TRUE, FALSE, NULL, REQUIRE);
  private static final List<JSCompletionKeyword> STATEMENT_KEYWORDS =
    List.of(VAR, LET, CONST, IF, FOR, WHILE, DO, SWITCH, TRY, THROW, WITH);

  @Override
  protected void addCompletions(@NotNull CompletionParameters parameters,
                                @NotNull ProcessingContext context,
                                @NotNull CompletionResultSet result) {
    PsiElement position = parameters.getPosition();
    PsiElement parent = position.getParent();
    // A qualified name (a.b) is a property, where no keyword fits.
    if (!(parent instanceof JSReferenceExpression) || ((JSReferenceExpression)parent).getQualifier() != null) return;

    List<JSCompletionKeyword> keywords = new ArrayList<>(EXPRESSION_KEYWORDS);
    PsiElement statement = parent.getParent();
    // Equal offsets mean the name starts the statement; a name later in an expression gets the expression keywords only.
    if (statement instanceof JSExpressionStatement && statement.getTextOffset() == parent.getTextOffset()) {
      keywords.addAll(STATEMENT_KEYWORDS);
      addJumpKeywords(statement, keywords);
      if (DialectDetector.isTypeScript(position)) {
        keywords.add(INTERFACE);
        keywords.add(ENUM);
      }
    }
    for (JSCompletionKeyword keyword : keywords) {
      LookupElementBuilder item = LookupElementBuilder.create(keyword, keyword.name().toLowerCase())
        .withBoldness(true)
        .withInsertHandler(JSKeywordInsertHandlers.INSTANCE.getInsertHandlerForKeyword(keyword));
      result.addElement(JSCompletionUtil.withJSLookupPriority(item, JSLookupPriority.RELEVANT_NO_SMARTNESS_PRIORITY));
    }
  }

  /**
   * return inside a function; break inside a loop or a switch, continue inside a loop, of the same function.
   */
  private static void addJumpKeywords(@NotNull PsiElement statement, @NotNull List<JSCompletionKeyword> keywords) {
    boolean inLoop = false;
    boolean inSwitch = false;
    for (PsiElement element = statement.getParent(); element != null && !(element instanceof PsiFile); element = element.getParent()) {
      if (element instanceof JSFunction) {
        keywords.add(RETURN);
        break;
      }
      inLoop |= element instanceof JSLoopStatement;
      inSwitch |= element instanceof JSSwitchStatement;
    }
    if (inLoop || inSwitch) keywords.add(BREAK);
    if (inLoop) keywords.add(CONTINUE);
  }
}
