/*
 * A quick fix that deletes a type argument list, finding it from the element the fix was created
 * on. invoke accepts three kinds of element and checks them in order: the list itself, an owner
 * that exposes its list, or any other element with the list as a direct child. The first case that
 * matches decides which list is deleted.
 */
package com.intellij.lang.javascript.validation.fixes;

import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeArgumentList;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeArgumentsListOwner;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Removes the type arguments written where none are taken: {@code f<string>()} becomes {@code f()}. The element is
 * the type argument list itself or the element that holds it.
 */
public class TypeScriptRemoveGenericArgumentsFix extends LocalQuickFixOnPsiElement {
  public TypeScriptRemoveGenericArgumentsFix(@NotNull JSElement element) {
    super(element);
  }

  @NotNull
  @Override
  public String getText() {
    return JavaScriptBundle.message("typescript.fix.remove.generic.arguments");
  }

  @NotNull
  @Override
  public String getFamilyName() {
    // The family name is the same text as the label, since the label has no arguments that vary.
    return getText();
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    TypeScriptTypeArgumentList argumentList;
    // This case comes first, so a list passed in directly is deleted as it is.
    if (startElement instanceof TypeScriptTypeArgumentList) {
      argumentList = (TypeScriptTypeArgumentList)startElement;
    }
    else if (startElement instanceof TypeScriptTypeArgumentsListOwner) {
      argumentList = ((TypeScriptTypeArgumentsListOwner)startElement).getTypeArgumentList();
    }
    else {
      // Fallback: only the first direct child of that type is taken; deeper lists are not
      // searched.
      argumentList = PsiTreeUtil.getChildOfType(startElement, TypeScriptTypeArgumentList.class);
    }
    // When no list is found by any of the three cases, the file is left unchanged.
    if (argumentList != null) {
      argumentList.delete();
    }
  }
}
