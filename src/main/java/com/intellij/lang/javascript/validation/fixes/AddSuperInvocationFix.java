/*
 * Quick fix that writes a super call as the first line of a constructor body, taking the arguments
 * from the super constructor's parameters. It edits the document text directly just inside the
 * body's opening brace, then commits the document so the PSI tree matches the new text.
 */
package com.intellij.lang.javascript.validation.fixes;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes a constructor call its super constructor first: {@code super(a, b);}, passing the super constructor's
 * parameter names (none where it is unknown).
 */
public class AddSuperInvocationFix implements IntentionAction {
  private final JSFunction myConstructor;
  private final @Nullable JSFunction mySuperConstructor;

  public AddSuperInvocationFix(@NotNull JSFunction constructor, @Nullable JSFunction superConstructor) {
    myConstructor = constructor;
    mySuperConstructor = superConstructor;
  }

  @Override
  public @NotNull String getText() {
    return JavaScriptBundle.message("javascript.fix.create.invoke.super");
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    // A constructor without a body has nowhere to put the call.
    return myConstructor.isValid() && myConstructor.getBlock() != null;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file) {
    JSBlockStatement block = myConstructor.getBlock();
    Document document = PsiDocumentManager.getInstance(project).getDocument(myConstructor.getContainingFile());
    if (block == null || document == null) return;
    List<String> arguments = new ArrayList<>();
    if (mySuperConstructor != null) {
      for (JSParameterListElement parameter : mySuperConstructor.getParameters()) {
        String name = parameter.getName();
        // A parameter without a name is passed as undefined, so the argument count still matches,
        // and a rest parameter is spread: parameters (a, ...rest) give super(a, ...rest).
        arguments.add(name == null ? "undefined" : parameter.isRest() ? "..." + name : name);
      }
    }
    int lineStart = document.getLineStartOffset(document.getLineNumber(myConstructor.getTextRange().getStartOffset()));
    // The indent is the text from the start of the constructor's line up to the constructor; when
    // other code precedes it on that line, no indent is used.
    String indent = document.getCharsSequence().subSequence(lineStart, myConstructor.getTextRange().getStartOffset()).toString();
    if (!indent.isBlank()) indent = "";
    // One past the brace's start offset is just after the brace. The call gets the constructor's
    // indent plus two spaces, and the semicolon follows the code style.
    document.insertString(block.getTextRange().getStartOffset() + 1,
                          "\n" + indent + "  super(" + String.join(", ", arguments) + ")" + JSCodeStyleSettings.getSemicolon(block));
    PsiDocumentManager.getInstance(project).commitDocument(document);
  }
}
