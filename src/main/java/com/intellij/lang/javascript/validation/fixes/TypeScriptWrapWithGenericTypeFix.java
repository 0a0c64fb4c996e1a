/*
 * A quick fix that rewrites a type element as the type argument of a named generic type. It builds
 * the new text, parses it as a type and replaces the old element. The class name is fixed at
 * construction, so the label and the edit always use the same name.
 */
package com.intellij.lang.javascript.validation.fixes;

import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

/**
 * Wraps a type in a generic type of one argument: {@code T} becomes {@code Promise<T>}.
 */
public class TypeScriptWrapWithGenericTypeFix extends LocalQuickFixOnPsiElement {
  @NotNull private final String myClassName;

  public TypeScriptWrapWithGenericTypeFix(@NotNull String className, @NotNull TypeScriptType element) {
    super(element);
    myClassName = className;
  }

  @NotNull
  @Override
  public String getText() {
    return JavaScriptBundle.message("typescript.fix.wrap.with.generic.type", myClassName);
  }

  @NotNull
  @Override
  public String getFamilyName() {
    return JavaScriptBundle.message("typescript.fix.wrap.with.generic.type.family");
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    // The text comes from the element's current source. For example, class name Promise and
    // element text string | number give Promise<string | number>. startElement is passed as the
    // context for creating the new element.
    PsiElement wrapped = JSChangeUtil.tryCreateTypeElement(myClassName + "<" + startElement.getText() + ">", startElement);
    // On a null result the element is left as it was and nothing is replaced.
    if (wrapped != null) {
      startElement.replace(wrapped);
    }
  }
}
