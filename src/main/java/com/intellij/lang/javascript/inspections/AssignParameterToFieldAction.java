/*
 * A quick fix that writes this.field = parameter as the first line of the enclosing function's
 * body, then adds the field as a member of the enclosing class when a name to create is given. The
 * label names the new field and the class, or only the existing field. The assignment goes
 * straight into the document, and the class is changed through PSI only after the document is
 * committed.
 */
package com.intellij.lang.javascript.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.validation.fixes.CreateJSVariableIntentionAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Assigns a parameter to a field of the class at the start of the function's body ({@code this.field = parameter;}),
 * declaring the field first where a name to create is given.
 */
public class AssignParameterToFieldAction implements LocalQuickFix {
  private final @Nullable PsiElement myElement;
  private final @Nullable String myFieldNameToCreate;
  private final String myFieldName;
  private final String myParameterName;
  private final String myClassName;

  /**
   * A null element makes applyFix use the descriptor's element; a null name to create means the
   * field already exists, so only the assignment is written.
   */
  public AssignParameterToFieldAction(@Nullable PsiElement element, @Nullable String fieldNameToCreate, String fieldName, String parameterName, String className) {
    myElement = element;
    myFieldNameToCreate = fieldNameToCreate;
    myFieldName = fieldName;
    myParameterName = parameterName;
    myClassName = className;
  }

  @Override
  public @NotNull String getName() {
    return myFieldNameToCreate != null
           ? JavaScriptBundle.message("javascript.assign.parameter.to.new.field", myParameterName, myFieldNameToCreate, myClassName)
           : JavaScriptBundle.message("javascript.assign.parameter.to.field", myParameterName, myFieldName);
  }

  @Override
  public @NotNull String getFamilyName() {
    return JavaScriptBundle.message("javascript.assign.parameter.to.field.family");
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement element = myElement != null ? myElement : descriptor.getPsiElement();
    // The element itself counts if it is a function; with no function there is no body, and
    // nothing is changed.
    JSFunction function = PsiTreeUtil.getNonStrictParentOfType(element, JSFunction.class);
    JSBlockStatement block = function != null ? function.getBlock() : null;
    Document document = PsiDocumentManager.getInstance(project).getDocument(element.getContainingFile());
    if (block == null || document == null) return;
    String semicolon = JSCodeStyleSettings.getSemicolon(block);
    // The indent is the text between the start of the function's line and the function. If
    // anything but whitespace stands there, as in class A { constructor(x) {, no indent is used.
    // With two spaces before the function, the new line starts with four.
    int lineStart = document.getLineStartOffset(document.getLineNumber(function.getTextRange().getStartOffset()));
    String indent = document.getCharsSequence().subSequence(lineStart, function.getTextRange().getStartOffset()).toString();
    if (!indent.isBlank()) indent = "";
    // The body stands after the class's opening brace, so it is written first.
    document.insertString(block.getTextRange().getStartOffset() + 1, "\n" + indent + "  this." + myFieldName + " = " + myParameterName + semicolon);
    // Syncs the PSI with the inserted text, so the class edit that follows works on the current
    // tree.
    PsiDocumentManager.getInstance(project).commitDocument(document);
    JSClass jsClass = PsiTreeUtil.getParentOfType(function, JSClass.class);
    if (myFieldNameToCreate != null && jsClass != null) {
      // The member text is the field name plus the code style's semicolon, for example foo;.
      CreateJSVariableIntentionAction.addClassMember(jsClass, myFieldNameToCreate + semicolon);
    }
  }
}
