package com.intellij.lang.javascript.frameworks.jsx;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.xml.TagNameReference;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.xml.XmlTag;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The name of a JSX tag: a component's name resolves to its declarations (an imported one, as a JavaScript reference to it
 * does, to what its module exports), a qualified one ({@code Foo.Bar}) through its qualifier, any other name to the intrinsic
 * element's declaration.
 */
public class JSXTagNameReference extends TagNameReference implements PsiPolyVariantReference {
  public JSXTagNameReference(ASTNode nameElement, boolean startTagFlag) {
    super(nameElement, startTagFlag);
  }

  @Override
  public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
    XmlTag tag = getTagElement();
    if (tag == null) return ResolveResult.EMPTY_ARRAY;
    if (JSXXmlExtension.hasQualifiedName(tag)) return JSXXmlExtension.resolveQualifiedComponent(tag);
    ResolveResult[] results = JSXXmlExtension.resolveTopLevelTagOrComponent(tag);
    // as in a JavaScript reference to the name, a name imported without an alias stands for what its module exports under it
    if (results.length == 1 && results[0].getElement() instanceof ES6ImportSpecifier specifier) {
      Collection<PsiElement> exported = ES6PsiUtil.expandElements(tag, List.of(specifier));
      if (!exported.isEmpty()) return JSResolveResult.toResolveResults(exported);
    }
    return results;
  }

  /** The tag's name takes the new name, in its end tag too; a qualified name ({@code Foo.Bar}) keeps its qualifier. */
  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) {
    PsiElement tag = getElement();
    String name = myNameElement.getText();
    String newName = name.substring(0, name.lastIndexOf('.') + 1) + newElementName;
    for (ASTNode node : tag.getNode().getChildren(TokenSet.create(JSTokenTypes.XML_TAG_NAME))) {
      node.getPsi().replace(JSChangeUtil.createTokenElement(tag, JSTokenTypes.XML_TAG_NAME, "<" + newName + "/>"));
    }
    return tag;
  }

  @Override
  public @Nullable PsiElement resolve() {
    ResolveResult[] results = multiResolve(false);
    return results.length == 1 ? results[0].getElement() : null;
  }
}
