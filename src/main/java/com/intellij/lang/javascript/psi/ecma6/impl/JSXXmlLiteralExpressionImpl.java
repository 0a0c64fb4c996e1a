/*
 * A JSX element node that acts both as a JavaScript expression and as an XmlTag, so XML tooling
 * can work on it. The tag name is read by scanning the element's text. Attributes, tag value and
 * siblings come from the PSI children and neighbours. Namespace queries give empty answers.
 * References put the tag-name reference from the file's XmlExtension ahead of those from the
 * registered providers.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression;
import com.intellij.lang.javascript.psi.impl.JSExpressionImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry;
import com.intellij.psi.impl.source.xml.TagNameReference;
import com.intellij.psi.impl.source.xml.XmlTagValueImpl;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlTagChild;
import com.intellij.psi.xml.XmlTagValue;
import com.intellij.util.ArrayUtil;
import com.intellij.xml.XmlExtension;
import com.intellij.xml.XmlNSDescriptor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSXXmlLiteralExpressionImpl extends JSExpressionImpl implements JSXmlLiteralExpression, XmlTag {
  public JSXXmlLiteralExpressionImpl(IElementType elementType) {
    super(elementType);
  }

  @Override
  public @Nullable String getSignificantValue() {
    // The significant value is the element's whole source text, tags and children included.
    return getText();
  }

  /** The tag's name: {@code Foo} for {@code <Foo bar={1}/>}, {@code a.B} for {@code <a.B/>}; null for a fragment ({@code <>}). */
  @Override
  public @Nullable String getName() {
    String text = getText();
    // The scan starts just past the first '<' and stops at the first character that is neither an
    // identifier part nor '.', '-' or ':'. For "<a.B x={1}/>" start is 1 and the scan stops at the
    // space at index 4, giving "a.B". For "<>" end stays equal to start.
    int start = text.indexOf('<') + 1;
    int end = start;
    while (end < text.length() && (Character.isJavaIdentifierPart(text.charAt(end)) || ".-:".indexOf(text.charAt(end)) >= 0)) end++;
    return end > start ? text.substring(start, end) : null;
  }

  /** The last part of a member or namespaced name: {@code B} for {@code <a.B/>}. */
  @Override
  public @NotNull String getLocalName() {
    String name = getName();
    if (name == null) return "";
    // The name is cut after the later of its last '.' and last ':'. For "svg:rect" that is index
    // 3, giving "rect". With neither character, max(-1, -1) + 1 is 0 and the whole name is kept.
    return name.substring(Math.max(name.lastIndexOf('.'), name.lastIndexOf(':')) + 1);
  }

  /** A JSX element is no string literal. */
  @Override
  public boolean isQuotedLiteral() {
    return false;
  }

  /** The tag name's reference, made by the file's XML extension, then those of the registered reference providers. */
  @Override
  public PsiReference @NotNull [] getReferences() {
    ASTNode nameNode = getNode().findChildByType(JSTokenTypes.XML_TAG_NAME);
    PsiFile file = getContainingFile();
    XmlExtension extension = file == null ? null : XmlExtension.getExtension(file);
    // The name reference is made only when both the XML_TAG_NAME child and an extension for the
    // file exist; otherwise the provider references are returned alone.
    TagNameReference nameReference = nameNode == null || extension == null ? null : extension.createTagNameReference(nameNode, true);
    PsiReference[] fromProviders = ReferenceProvidersRegistry.getReferencesFromProviders(this);
    return nameReference == null ? fromProviders : ArrayUtil.prepend(nameReference, fromProviders);
  }

  @Override
  public @Nullable PsiReference getReference() {
    // Because the name reference is prepended in getReferences, it wins here over any provider
    // reference; the result is null when there are none.
    return ArrayUtil.getFirstElement(getReferences());
  }

  @Override
  public @Nullable XmlAttribute getAttribute(String qname) {
    for (XmlAttribute attribute : getAttributes()) {
      // The names are compared case-sensitively with equals; with duplicate attributes the first
      // in source order is returned.
      if (attribute.getName().equals(qname)) return attribute;
    }
    return null;
  }

  @Override
  public XmlAttribute @NotNull [] getAttributes() {
    // Only direct children are collected, not attributes of nested elements.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, XmlAttribute.class).toArray(XmlAttribute.EMPTY_ARRAY);
  }

  /** JSX has no XML namespaces. */
  @Override
  public @NotNull String getNamespaceByPrefix(String prefix) {
    return "";
  }

  @Override
  public @Nullable String getPrefixByNamespace(String namespace) {
    return null;
  }

  @Override
  public String[] knownNamespaces() {
    return ArrayUtil.EMPTY_STRING_ARRAY;
  }

  @Override
  public @Nullable XmlNSDescriptor getNSDescriptor(String namespace, boolean strict) {
    // Both arguments are ignored, and the lookup falls through to the static default, which
    // returns null.
    return getDefaultNSDescriptor(this);
  }

  @Override
  public @NotNull XmlTagValue getValue() {
    // A new value object is built on each call from the direct XmlTagChild children.
    return new XmlTagValueImpl(PsiTreeUtil.getChildrenOfTypeAsList(this, XmlTagChild.class).toArray(XmlTagChild.EMPTY_ARRAY), this);
  }

  @Override
  public @Nullable XmlTag getParentTag() {
    // The search starts at the parent, so the result can be an enclosing JSX element, since this
    // class is itself an XmlTag.
    return PsiTreeUtil.getParentOfType(this, XmlTag.class);
  }

  @Override
  public @Nullable XmlTagChild getNextSiblingInTag() {
    return PsiTreeUtil.getNextSiblingOfType(this, XmlTagChild.class);
  }

  @Override
  public @Nullable XmlTagChild getPrevSiblingInTag() {
    return PsiTreeUtil.getPrevSiblingOfType(this, XmlTagChild.class);
  }

  /** The namespace of HTML tags, which JSX's intrinsic elements fall back to; none is loaded here (no HTML schema). */
  public static @Nullable XmlNSDescriptor getDefaultNSDescriptor(@NotNull PsiElement context) {
    return null;
  }
}
