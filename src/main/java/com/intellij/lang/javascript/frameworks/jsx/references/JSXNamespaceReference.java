package com.intellij.lang.javascript.frameworks.jsx.references;

import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReferenceBase;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.containers.ContainerUtil;

import org.jetbrains.annotations.NotNull;

/**
 * The qualifier of a member tag name ({@code Foo} in {@code <Foo.Bar>}). The primary one starts the name and resolves in
 * the tag's scope.
 */
public class JSXNamespaceReference extends PsiPolyVariantReferenceBase<XmlTag> {
  private final boolean myPrimary;

  public JSXNamespaceReference(@NotNull XmlTag tag, @NotNull TextRange range, boolean primary) {
    super(tag, range);
    myPrimary = primary;
  }

  public boolean isPrimary() {
    return myPrimary;
  }

  @Override
  public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
    PsiElement resolved = JSStubBasedPsiTreeUtil.resolveLocally(getCanonicalText(), getElement());
    return JSResolveResult.toResolveResults(ContainerUtil.createMaybeSingletonList(resolved));
  }
}
