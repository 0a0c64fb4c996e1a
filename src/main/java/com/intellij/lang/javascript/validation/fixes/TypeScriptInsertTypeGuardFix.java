/*
 * A quick fix that wraps the statement around a flagged element in an if block whose condition
 * tests the checked expression against a type. The constructor keeps only two texts, the type text
 * and the checked expression text. getText, which labels the fix, and invoke, which edits the
 * file, both build the condition through getGuardText, so the label and the edit always agree.
 * invoke edits the document text rather than the PSI, then commits the document so the PSI tree
 * matches the new text.
 */
package com.intellij.lang.javascript.validation.fixes;

import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.ecmascript6.TypeScriptTypeGuardFixHelper;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Puts the statement of a use under a type guard of the checked expression: {@code typeof x === "string"}
 * for a type that typeof names, {@code x instanceof A} for any other.
 */
public class TypeScriptInsertTypeGuardFix extends LocalQuickFixOnPsiElement {
  /**
   * A type text takes the typeof form only when it equals one of these names exactly. So "string"
   * gives a typeof test, while "String" or "string[]" falls to instanceof.
   */
  private static final Set<String> TYPEOF_TYPES = Set.of("string", "number", "boolean", "bigint", "symbol", "undefined", "object", "function");

  @NotNull private final String myTypeText;
  @NotNull private final String myCheckedText;

  public TypeScriptInsertTypeGuardFix(@NotNull PsiElement element, @NotNull JSType type, @NotNull TypeScriptTypeGuardFixHelper.JSTypeGuardFixData data) {
    super(element);
    // Only the texts are kept; no later call looks at the type or data objects again.
    myTypeText = type.getTypeText();
    myCheckedText = data.getCheckedExpression().getText();
  }

  @NotNull
  private String getGuardText() {
    // Example: checked text x with type text number gives typeof x === "number"; the same x with
    // type text Foo gives x instanceof Foo.
    return TYPEOF_TYPES.contains(myTypeText)
           ? "typeof " + myCheckedText + " === \"" + myTypeText + "\""
           : myCheckedText + " instanceof " + myTypeText;
  }

  @NotNull
  @Override
  public String getText() {
    return JavaScriptBundle.message("typescript.fix.insert.type.guard", getGuardText());
  }

  @NotNull
  @Override
  public String getFamilyName() {
    return JavaScriptBundle.message("typescript.fix.insert.type.guard.family");
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    // With strict set to false the search starts at startElement itself, so a statement element is
    // wrapped directly; otherwise the nearest enclosing statement is used.
    JSStatement statement = PsiTreeUtil.getParentOfType(startElement, JSStatement.class, false);
    Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    // When the element sits in no statement, or the file has no document, nothing is changed.
    if (statement == null || document == null) return;
    // The statement's whole range is replaced by "if (guard) {", a newline, the statement's own
    // text, a newline and "}". For example, foo(x); becomes three lines around foo(x); under
    // typeof x === "string". The statement text and range are read before the replacement changes
    // the document.
    document.replaceString(statement.getTextRange().getStartOffset(), statement.getTextRange().getEndOffset(),
                           "if (" + getGuardText() + ") {\n" + statement.getText() + "\n}");
    // Committing reparses the document, so PSI read later in the same action sees the wrapped
    // statement.
    PsiDocumentManager.getInstance(project).commitDocument(document);
  }
}
