package com.intellij.lang.javascript.frameworks.jsx;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.xml.TagNameReference;
import com.intellij.psi.xml.XmlTag;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The name of a JSX tag: a component's name resolves to its declarations, a qualified one ({@code Foo.Bar}) through its
 * qualifier, any other name to the intrinsic element's declaration.
 */
public class JSXTagNameReference extends TagNameReference implements PsiPolyVariantReference {
  public JSXTagNameReference(ASTNode nameElement, boolean startTagFlag) {
    super(nameElement, startTagFlag);
  }

  @Override
  public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
    XmlTag tag = getTagElement();
    if (tag == null) return ResolveResult.EMPTY_ARRAY;
    return JSXXmlExtension.hasQualifiedName(tag)
           ? JSXXmlExtension.resolveQualifiedComponent(tag)
           : JSXXmlExtension.resolveTopLevelTagOrComponent(tag);
  }

  @Override
  public @Nullable PsiElement resolve() {
    ResolveResult[] results = multiResolve(false);
    return results.length == 1 ? results[0].getElement() : null;
  }
}
