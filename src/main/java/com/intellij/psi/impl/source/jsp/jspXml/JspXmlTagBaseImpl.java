/*
 * Base tag for JSP elements inside an XML tree; it keeps the XmlTag contract while having no name,
 * attributes or sub-tags of its own. Namespace lookups and namespace descriptors are forwarded to
 * the nearest enclosing XmlTag, and the defaults are empty values when there is none. The tag
 * value is at most one XmlText child, and an insertion with no anchor goes before a trailing
 * JSP-language node. Attribute setters, renaming and child creation change nothing and return
 * null.
 */
package com.intellij.psi.impl.source.jsp.jspXml;

import com.intellij.lang.ASTNode;
import com.intellij.lang.jsp.NewJspLanguage;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.impl.source.xml.XmlTagImpl;
import com.intellij.psi.impl.source.xml.XmlTagValueImpl;
import com.intellij.psi.meta.PsiMetaData;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlTagChild;
import com.intellij.psi.xml.XmlTagValue;
import com.intellij.psi.xml.XmlText;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.IncorrectOperationException;
import com.intellij.xml.XmlElementDescriptor;
import com.intellij.xml.XmlNSDescriptor;

import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @see com.intellij.psi.impl.source.xml.XmlTagImpl
 */
public class JspXmlTagBaseImpl extends XmlTagImpl implements JspXmlTagBase {
  public JspXmlTagBaseImpl(IElementType t) {
    super(t);
  }

  public XmlTag findParentTag() {
    // Finds the nearest ancestor that is an XmlTag, which may be the JSP root tag, or null when
    // there is none.
    return PsiTreeUtil.getParentOfType(this, XmlTag.class);
  }

  public XmlTag getParentTag() {
    return findParentTag();
  }

  public XmlTagChild getNextSiblingInTag() {
    PsiElement nextSibling = getNextSibling();
    // A sibling of any other kind yields null; the search does not skip ahead to a later tag
    // child.
    return (XmlTagChild)(nextSibling instanceof XmlTagChild ? nextSibling : null);
  }

  public XmlTagChild getPrevSiblingInTag() {
    PsiElement prevSibling = getPrevSibling();
    return (XmlTagChild)(prevSibling instanceof XmlTagChild ? prevSibling : null);
  }

  @NotNull
  public String getNamespace() {
    return "http://java.sun.com/JSP/Page";
  }

  @NotNull
  public String getLocalName() {
    return "";
  }

  public boolean hasNamespaceDeclarations() {
    return false;
  }

  @NotNull
  public Map<String, String> getLocalNamespaceDeclarations() {
    // A shared empty map, which matches hasNamespaceDeclarations returning false.
    @NotNull Map<String, String> map = Collections.emptyMap();
    return map;
  }

  public XmlElementDescriptor getDescriptor() {
    return null;
  }

  @NotNull
  public XmlAttribute[] getAttributes() {
    @NotNull XmlAttribute[] attributes = XmlAttribute.EMPTY_ARRAY;
    return attributes;
  }

  public XmlAttribute getAttribute(String name, String namespace) {
    return null;
  }

  public XmlAttribute getAttribute(@NonNls String qname) {
    return null;
  }

  public String getAttributeValue(String name) {
    return null;
  }

  public String getAttributeValue(String name, String namespace) {
    return null;
  }

  /**
   * The setters ignore their arguments and leave the tree unchanged; callers get null instead of
   * an attribute.
   */
  public XmlAttribute setAttribute(String name, String namespace, String value) throws IncorrectOperationException {
    return null;
  }

  public XmlAttribute setAttribute(String name, String value) throws IncorrectOperationException {
    return null;
  }

  public XmlTag createChildTag(String localName, String namespace, String bodyText, boolean enforceNamespacesDeep) {
    return null;
  }

  @NotNull
  public XmlTag[] getSubTags() {
    @NotNull XmlTag[] tags = EMPTY;
    return tags;
  }

  @NotNull
  public XmlTag[] findSubTags(String qname) {
    @NotNull XmlTag[] tags = EMPTY;
    return tags;
  }

  @NotNull
  public XmlTag[] findSubTags(String localName, String nsURI) {
    @NotNull XmlTag[] tags = EMPTY;
    return tags;
  }

  public XmlTag findFirstSubTag(String qname) {
    return null;
  }

  @NotNull
  public String getNamespacePrefix() {
    return "";
  }

  @NotNull
  public String getNamespaceByPrefix(String prefix) {
    // Without an enclosing tag the result is the empty string; otherwise it is the parent's
    // answer, for example the root tag's lookup in its cached prefix map.
    @NotNull String namespaceByPrefix =
      findParentTag() == null ? "":findParentTag().getNamespaceByPrefix(prefix);
    return namespaceByPrefix;
  }

  public String getPrefixByNamespace(String prefix) {
    // Returns an empty string when there is no enclosing tag, whereas the root tag answers null
    // for a namespace it does not know.
    return findParentTag() == null ? "":findParentTag().getPrefixByNamespace(prefix);
  }

  public String[] knownNamespaces() {
    return findParentTag() == null ?
           ArrayUtilRt.EMPTY_STRING_ARRAY :
           findParentTag().knownNamespaces();
  }

  @NotNull
  public XmlTagValue getValue() {
    // Only the first XmlText child counts; other children are not part of the value.
    final XmlText xmlText = PsiTreeUtil.getChildOfType(this, XmlText.class);
    if (xmlText == null) return new XmlTagValueImpl(XmlTagChild.EMPTY_ARRAY, this);
    return new XmlTagValueImpl(new XmlTagChild[]{xmlText}, this);
  }

  public XmlNSDescriptor getNSDescriptor(String namespace, boolean strict) {
    final XmlTag parentTag = findParentTag();
    if (parentTag != null) return parentTag.getNSDescriptor(namespace, strict);
    return null;
  }

  /**
   * Reported as never empty, and collapseIfEmpty below leaves the tag unchanged.
   */
  public boolean isEmpty() {
    return false;
  }

  public void collapseIfEmpty() {
  }

  @Nullable
  @NonNls
  public String getSubTagText(@NonNls String qname) {
    // findFirstSubTag here always returns null, so this returns null unless a subclass overrides
    // it.
    final XmlTag xmlTag = findFirstSubTag(qname);
    if (xmlTag == null) return null;
    return xmlTag.getValue().getText();
  }

  public PsiElement setName(@NotNull final String name) throws IncorrectOperationException {
    return null;
  }

  public PsiMetaData getMetaData() {
    return null;
  }

  @NotNull
  public String getName() {
    return "";
  }

  public TreeElement addInternal(TreeElement first, ASTNode last, ASTNode anchor, Boolean before) {
    // The check assumes the tag has at least one child node; when an explicit anchor is given, the
    // call passes through unchanged.
    if (anchor == null && getLastChildNode().getElementType().getLanguage() == NewJspLanguage.getInstance()) {
      // insert before a trailing JSP element instead of appending after it
      return super.addInternal(first, last, getLastChildNode(), Boolean.TRUE);
    }
    return super.addInternal(first, last, anchor, before);
  }
}
