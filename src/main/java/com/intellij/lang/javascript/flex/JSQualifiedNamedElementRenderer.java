package com.intellij.lang.javascript.flex;

import com.intellij.ide.util.PsiElementListCellRenderer;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;

import org.jetbrains.annotations.Nullable;

/**
 * Shows a JavaScript declaration in a list by its name, with the namespace of its qualified name beside it.
 */
public class JSQualifiedNamedElementRenderer<T extends PsiElement> extends PsiElementListCellRenderer<T> {
  @Override
  public String getElementText(T element) {
    return element instanceof PsiNamedElement ? ((PsiNamedElement)element).getName() : element.getText();
  }

  /** The namespace part of the qualified name ({@code a.b} for {@code a.b.C}); null where the name has none. */
  @Override
  public @Nullable String getContainerText(T element, String name) {
    String qName = getQualifiedName(element);
    return StringUtil.isEmpty(qName) || qName.indexOf('.') < 0 ? null : StringUtil.getPackageName(qName);
  }

  /** The declaration's qualified name; null for an element that has none. */
  public static @Nullable String getQualifiedName(PsiElement element) {
    return element instanceof JSPsiElementBase ? ((JSPsiElementBase)element).getQualifiedName() : null;
  }
}
