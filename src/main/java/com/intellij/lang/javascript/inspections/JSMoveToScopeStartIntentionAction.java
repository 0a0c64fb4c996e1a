/*
 * Moves a statement, or one variable's declaration, to the start of its scope by editing the
 * document text, then commits the document. It finds the statement holding the problem element and
 * reads the indent on that statement's line. It then deletes or rewrites the statement, and
 * finally inserts the moved text after the block's opening brace, or at offset 0 in a file.
 */
package com.intellij.lang.javascript.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;

import java.util.Arrays;

/**
 * Moves a declaration used before it stands to the start of its scope (the enclosing block, or the file): the whole
 * statement, or only the declaration ({@code var x;} at the start, {@code x = value} left in place).
 */
public class JSMoveToScopeStartIntentionAction implements LocalQuickFix {
  /**
   * True moves the whole statement. False moves one variable's declaration, but still moves the
   * whole statement when it is not a var statement.
   */
  private final boolean myStatement;

  public JSMoveToScopeStartIntentionAction(boolean statement) {
    myStatement = statement;
  }

  @Override
  public @NotNull String getFamilyName() {
    return JavaScriptBundle.message(myStatement ? "javascript.fix.move.statement.to.scope.start" : "javascript.fix.move.declaration.to.scope.start");
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getPsiElement();
    JSStatement statement = PsiTreeUtil.getNonStrictParentOfType(element, JSStatement.class);
    if (statement == null) return;
    PsiElement scope = statement.getParent();
    Document document = PsiDocumentManager.getInstance(project).getDocument(statement.getContainingFile());
    // Only statements directly inside a block or the file are handled; for any other parent, the
    // file is left unchanged.
    if (document == null || !(scope instanceof JSBlockStatement || scope instanceof PsiFile)) return;
    // In a block the text goes right after the opening brace, at the block's start offset plus 1.
    int scopeStart = scope instanceof PsiFile ? 0 : scope.getTextRange().getStartOffset() + 1;
    int lineStart = document.getLineStartOffset(document.getLineNumber(statement.getTextRange().getStartOffset()));
    String indent = document.getCharsSequence().subSequence(lineStart, statement.getTextRange().getStartOffset()).toString();
    // If only white space comes before the statement on its line, the whole line is deleted from
    // its start and that indent is reused for the moved text. Otherwise deletion starts at the
    // statement and no indent is added.
    int deleteStart = indent.isBlank() ? lineStart : statement.getTextRange().getStartOffset();
    if (!indent.isBlank()) indent = "";
    String moved;
    if (myStatement || !(statement instanceof JSVarStatement varStatement)) {
      moved = statement.getText();
      // The character after the statement, such as a line break, is deleted too, but the end is
      // clamped to the document length.
      document.deleteString(deleteStart, Math.min(statement.getTextRange().getEndOffset() + 1, document.getTextLength()));
    }
    else {
      JSVariable variable = PsiTreeUtil.getNonStrictParentOfType(element, JSVariable.class);
      // If the problem element is not inside a variable, the statement's first variable is the one
      // moved.
      if (variable == null) variable = varStatement.getVariables()[0];
      moved = "var " + variable.getName() + JSCodeStyleSettings.getSemicolon(statement);
      // The variable's declaring keyword goes; it stays as an assignment (or, without a value, as nothing); other variables stay declared.
      String assignment = variable.getInitializer() != null ? variable.getText() + JSCodeStyleSettings.getSemicolon(statement) : "";
      JSVariable[] variables = varStatement.getVariables();
      int index = Arrays.asList(variables).indexOf(variable);
      CharSequence text = document.getCharsSequence();
      String keyword = text.subSequence(statement.getTextRange().getStartOffset(), variables[0].getTextRange().getStartOffset()).toString();
      // With ';' as the semicolon, let a = 1, b = 2, c; with b chosen gives keyword "let ", before
      // "let a = 1; ", assignment "b = 2;" and after " let c;", so the line becomes let a = 1; b =
      // 2; let c; and var b; moves.
      String before = index > 0 ? keyword + text.subSequence(variables[0].getTextRange().getStartOffset(), variables[index - 1].getTextRange().getEndOffset()) + JSCodeStyleSettings.getSemicolon(statement) + " " : "";
      String after = index < variables.length - 1 ? " " + keyword + text.subSequence(variables[index + 1].getTextRange().getStartOffset(), variables[variables.length - 1].getTextRange().getEndOffset()) + JSCodeStyleSettings.getSemicolon(statement) : "";
      document.replaceString(statement.getTextRange().getStartOffset(), statement.getTextRange().getEndOffset(), before + assignment + after);
    }
    // Every edit lies after scopeStart, so that offset is still valid. A block gets a line break
    // and the indent before the moved text, while a file gets the moved text followed by a line
    // break.
    document.insertString(scopeStart, scope instanceof PsiFile ? moved + "\n" : "\n" + indent + moved);
    PsiDocumentManager.getInstance(project).commitDocument(document);
  }
}
