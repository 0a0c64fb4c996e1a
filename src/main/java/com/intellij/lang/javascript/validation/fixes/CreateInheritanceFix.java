/*
 * Quick fix that adds a supertype name to a class by editing document text. It picks the
 * implements list when an interface is added to a class, and the extends list otherwise. It then
 * appends to that list when it has entries, or writes a new clause, and commits the document so
 * the PSI tree sees the change.
 */
package com.intellij.lang.javascript.validation.fixes;

import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

/**
 * Makes a class extend the expected class, or implement the expected interface (an interface extends both): the name is
 * added to the existing list, or a new {@code extends}/{@code implements} clause is written after the class name.
 */
public class CreateInheritanceFix extends LocalQuickFixOnPsiElement {
  private final String myQualifiedName;
  private final boolean myInterface;

  public CreateInheritanceFix(@NotNull PsiElement actualClass, String qualifiedName, boolean isInterface) {
    super(actualClass);
    myQualifiedName = qualifiedName;
    myInterface = isInterface;
  }

  @Override
  public @NotNull String getText() {
    return JavaScriptBundle.message(myInterface ? "javascript.fix.implement.interface" : "javascript.fix.extend.class", myQualifiedName);
  }

  @Override
  public @NotNull String getFamilyName() {
    return getText();
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    if (!(startElement instanceof JSClass jsClass)) return;
    // An interface takes another interface through extends, so only a class that is not an
    // interface receives implements.
    boolean implementsList = myInterface && !jsClass.isInterface();
    JSReferenceList list = implementsList ? jsClass.getImplementsList() : jsClass.getExtendsList();
    Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    if (document == null) return;
    JSExpression[] expressions = list != null ? list.getExpressions() : new JSExpression[0];
    if (expressions.length > 0) {
      // The name is appended after the last listed type: extends B with C added gives extends B,
      // C.
      document.insertString(expressions[expressions.length - 1].getTextRange().getEndOffset(), ", " + myQualifiedName);
    }
    else {
      JSReferenceList extendsList = jsClass.getExtendsList();
      // A new implements clause goes after an existing extends clause so the order stays extends
      // then implements: class A extends B becomes class A extends B implements I. Otherwise the
      // clause follows the class name, and nothing is written without one.
      PsiElement after = implementsList && extendsList != null ? extendsList : jsClass.getNameIdentifier();
      if (after == null) return;
      document.insertString(after.getTextRange().getEndOffset(), (implementsList ? " implements " : " extends ") + myQualifiedName);
    }
    PsiDocumentManager.getInstance(project).commitDocument(document);
  }
}
