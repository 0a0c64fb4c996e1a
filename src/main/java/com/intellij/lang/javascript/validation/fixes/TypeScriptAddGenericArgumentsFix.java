/*
 * Resolves a reference that lacks type arguments and inserts a type-argument list directly after
 * its text in the document, then commits the document. The number of arguments is the number of
 * type parameters of the resolved declaration. A reference that does not resolve, or that resolves
 * to something without type parameters, gives zero arguments.
 */
package com.intellij.lang.javascript.validation.fixes;

import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeArgumentsListOwner;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * Adds the type arguments a generic reference lacks: {@code any} for each type parameter of the generic it refers to
 * ({@code <>} where that is not known), after the callee of a call or else after the reference.
 */
public class TypeScriptAddGenericArgumentsFix extends LocalQuickFixOnPsiElement {
  public TypeScriptAddGenericArgumentsFix(@NotNull TypeScriptTypeArgumentsListOwner element) {
    super(element);
  }

  @NotNull
  @Override
  public String getText() {
    return JavaScriptBundle.message("typescript.fix.add.generic.arguments");
  }

  @NotNull
  @Override
  public String getFamilyName() {
    return getText();
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    // For a call, the type arguments go after the callee, so foo() becomes foo<any>(), not
    // foo()<any>.
    PsiElement reference = startElement instanceof JSCallExpression ? ((JSCallExpression)startElement).getMethodExpression() : startElement;
    if (reference == null) return;
    PsiReference psiReference = reference.getReference();
    PsiElement generic = psiReference == null ? null : psiReference.resolve();
    // Zero when the reference is unresolved or resolves to something that is not a type-parameter
    // owner.
    int count = generic instanceof TypeScriptTypeParameterListOwner ? ((TypeScriptTypeParameterListOwner)generic).getTypeParameters().length : 0;
    Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    if (document == null) return;
    // nCopies joined with ", " builds the list: two type parameters give <any, any>, and zero give
    // <>.
    document.insertString(reference.getTextRange().getEndOffset(), "<" + StringUtil.join(Collections.nCopies(count, "any"), ", ") + ">");
    PsiDocumentManager.getInstance(project).commitDocument(document);
  }
}
