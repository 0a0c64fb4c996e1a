package com.intellij.lang.javascript.refactoring.introduceVariable;

import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.Result;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.refactoring.introduce.BaseIntroduceSettings;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Introduce Variable without asking: declares the selected expression (that occurrence only) with the keyword of
 * {@link #getDefaultIntroduceType} and the name of {@link #createCustomTemplateExpression} (else the first suggested name),
 * puts the caret on the new variable's name, runs {@link #afterIntroduce} and moves the caret to {@link #getCustomFinalOffset}
 * (else after the declaration).
 */
public class JSNoBalloonIntroduceVariableHandler extends JSIntroduceVariableHandler {
  @Override
  protected void invokeWithContext(@NotNull Project project, @NotNull Editor editor, @NotNull BaseIntroduceContext<BaseIntroduceSettings> context) {
    Settings.IntroducedVarType type = getDefaultIntroduceType(context.expression);
    Expression nameExpression = createCustomTemplateExpression(context.expression);
    Result nameResult = nameExpression != null ? nameExpression.calculateResult(null) : null;
    String name = nameResult != null ? nameResult.toString() : context.settings.getVariableName();
    Settings settings = new Settings() {
      @Override
      public IntroducedVarType getIntroducedVarType() {
        return type;
      }

      @Override
      public boolean isReplaceAllOccurrences() {
        return false;
      }

      @Override
      public String getVariableName() {
        return name;
      }

      @Override
      public String getVariableType() {
        return null;
      }
    };
    WriteCommandAction.writeCommandAction(project).run(() -> {
      JSVarStatement declaration = introduce(context, settings);
      if (declaration == null) return;
      PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(editor.getDocument());
      PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
      JSVariable[] variables = declaration.getVariables();
      PsiElement nameElement = variables.length > 0 ? variables[0].getNameIdentifier() : null;
      editor.getCaretModel().moveToOffset(nameElement != null ? nameElement.getTextRange().getStartOffset()
                                                              : declaration.getTextRange().getStartOffset());
      int endOffset = declaration.getTextRange().getEndOffset();
      afterIntroduce(false, declaration, editor);
      PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
      int finalOffset = getCustomFinalOffset();
      editor.getCaretModel().moveToOffset(finalOffset >= 0 ? finalOffset : Math.min(endOffset, editor.getDocument().getTextLength()));
    });
  }

  /** The keyword to declare the variable with: the one last chosen where the dialect has it. */
  protected Settings.IntroducedVarType getDefaultIntroduceType(PsiElement selectedExpression) {
    return getLastIntroduceType(selectedExpression.getProject(), DialectDetector.dialectOfElement(selectedExpression));
  }

  /** The variable's name as an expression; null takes the first suggested name. */
  protected @Nullable Expression createCustomTemplateExpression(PsiElement selectedElement) {
    return null;
  }

  /** Runs once the declaration is in the document, the caret on the variable's name. */
  protected void afterIntroduce(boolean forJsx, JSElement initialElement, Editor editor) {
  }

  /** Where the caret ends; -1 puts it after the declaration. */
  protected int getCustomFinalOffset() {
    return -1;
  }
}
