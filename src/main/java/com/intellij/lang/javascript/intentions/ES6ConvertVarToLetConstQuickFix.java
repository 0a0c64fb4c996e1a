/*
 * A fix on a var statement that rewrites only its first var or let keyword token in the document
 * text and leaves the declarations themselves as they are. The choice between const and let comes
 * from isConst, which honours a variant set by forceVariant before the fix runs. getText names the
 * chosen variant, while getFamilyName is the same for every variant.
 */
package com.intellij.lang.javascript.intentions;

import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Replaces the {@code var} (or {@code let}) keyword of a declaration: with {@code const} where every variable has a value,
 * else with {@code let}; a forced variant writes {@code const} (true) or {@code let} (false) whatever the values.
 */
public class ES6ConvertVarToLetConstQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  private static final TokenSet KEYWORDS = TokenSet.create(JSTokenTypes.VAR_KEYWORD, JSTokenTypes.LET_KEYWORD);
  /**
   * Null until forceVariant is called; after that, TRUE or FALSE overrides the initializer check
   * in isConst.
   */
  private @Nullable Boolean myForcedConst;

  public ES6ConvertVarToLetConstQuickFix(@NotNull JSVarStatement statement) {
    super(statement);
  }

  /**
   * Returns this so the call can be chained onto the constructor.
   */
  public @NotNull ES6ConvertVarToLetConstQuickFix forceVariant(boolean toConst) {
    myForcedConst = toConst;
    return this;
  }

  private boolean isConst(@NotNull JSVarStatement statement) {
    if (myForcedConst != null) return myForcedConst;
    // A single variable without an initializer, as in "var a = 1, b;", makes the result let, since
    // const needs a value for each name.
    for (JSVariable variable : statement.getVariables()) {
      if (variable.getInitializer() == null) return false;
    }
    return true;
  }

  @Override
  public @NotNull String getText() {
    // The identity comparison works because autoboxing in forceVariant yields the cached
    // Boolean.TRUE or Boolean.FALSE; a null field gives the generic message.
    return JavaScriptBundle.message(myForcedConst == Boolean.TRUE ? "javascript.convert.to.const" :
                                    myForcedConst == Boolean.FALSE ? "javascript.convert.to.let" : "javascript.convert.to.let.or.const");
  }

  @Override
  public @NotNull String getFamilyName() {
    return JavaScriptBundle.message("javascript.convert.to.let.or.const");
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor,
                     @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    JSVarStatement statement = (JSVarStatement)startElement;
    ASTNode keyword = statement.getNode().findChildByType(KEYWORDS);
    Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    // Without a keyword token or a document for the file, nothing is changed.
    if (keyword == null || document == null) return;
    document.replaceString(keyword.getTextRange().getStartOffset(), keyword.getTextRange().getEndOffset(), isConst(statement) ? "const" : "let");
    // Committing makes the PSI tree reflect the replaced keyword before later code reads it.
    PsiDocumentManager.getInstance(project).commitDocument(document);
  }
}
