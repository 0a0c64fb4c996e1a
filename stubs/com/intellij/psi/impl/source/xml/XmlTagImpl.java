// Stand-in for the host platform's XmlTagImpl: an XML tag node that is its own PSI. Its name is its first XML_NAME
// token, its attributes are its XmlAttribute children; namespaces come from its xmlns attributes or the enclosing tag, descriptors from the enclosing tag.
package com.intellij.psi.impl.source.xml;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlTagChild;
import com.intellij.psi.xml.XmlTagValue;
import com.intellij.psi.xml.XmlTokenType;
import com.intellij.util.ArrayUtilRt;
import com.intellij.xml.XmlNSDescriptor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class XmlTagImpl extends CompositePsiElement implements XmlTag {
  private volatile XmlTagDelegate myDelegate;

  public XmlTagImpl(@NotNull IElementType type) {
    super(type);
  }

  protected @NotNull XmlTagDelegate createDelegate() {
    return new XmlTagImplDelegate(this);
  }

  private @NotNull XmlTagDelegate getDelegate() {
    XmlTagDelegate delegate = myDelegate;
    if (delegate == null) myDelegate = delegate = createDelegate();
    return delegate;
  }

  @Override
  public @NotNull String getName() {
    ASTNode name = findChildByType(XmlTokenType.XML_NAME);
    return name == null ? "" : name.getText();
  }

  @Override
  public @Nullable XmlAttribute getAttribute(String qname) {
    for (XmlAttribute attribute : getAttributes()) {
      if (attribute.getName().equals(qname)) return attribute;
    }
    return null;
  }

  @Override
  public XmlAttribute @NotNull [] getAttributes() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, XmlAttribute.class).toArray(XmlAttribute.EMPTY_ARRAY);
  }

  public XmlTag @NotNull [] getSubTags() {
    return getDelegate().calcSubTags(false);
  }

  @Override
  public @NotNull String getNamespaceByPrefix(String prefix) {
    // an xmlns (or xmlns:prefix) attribute of the tag declares it; else the enclosing tag knows it
    String declared = getAttributeValue(prefix.isEmpty() ? "xmlns" : "xmlns:" + prefix);
    if (declared != null) return declared;
    XmlTag parentTag = getParentTag();
    return parentTag == null ? "" : parentTag.getNamespaceByPrefix(prefix);
  }

  @Override
  public @Nullable String getPrefixByNamespace(String namespace) {
    XmlTag parentTag = getParentTag();
    return parentTag == null ? null : parentTag.getPrefixByNamespace(namespace);
  }

  @Override
  public String[] knownNamespaces() {
    XmlTag parentTag = getParentTag();
    return parentTag == null ? ArrayUtilRt.EMPTY_STRING_ARRAY : parentTag.knownNamespaces();
  }

  @Override
  public @Nullable XmlNSDescriptor getNSDescriptor(String namespace, boolean strict) {
    XmlTag parentTag = getParentTag();
    return parentTag == null ? null : parentTag.getNSDescriptor(namespace, strict);
  }

  @Override
  public @NotNull XmlTagValue getValue() {
    return new XmlTagValueImpl(PsiTreeUtil.getChildrenOfTypeAsList(this, XmlTagChild.class).toArray(XmlTagChild.EMPTY_ARRAY), this);
  }

  @Override
  public @Nullable XmlTag getParentTag() {
    PsiElement parent = getParent();
    return parent instanceof XmlTag ? (XmlTag)parent : null;
  }

  @Override
  public @Nullable XmlTagChild getNextSiblingInTag() {
    PsiElement sibling = getNextSibling();
    return sibling instanceof XmlTagChild ? (XmlTagChild)sibling : null;
  }

  @Override
  public @Nullable XmlTagChild getPrevSiblingInTag() {
    PsiElement sibling = getPrevSibling();
    return sibling instanceof XmlTagChild ? (XmlTagChild)sibling : null;
  }

  /**
   * Adds the nodes from first to last (both included) next to anchor: before it when before is TRUE, else after it.
   * Without anchor and side the nodes go into the tag's body, as its delegate's insert transaction places them; without
   * anchor and with TRUE they go first.
   */
  public TreeElement addInternal(TreeElement first, ASTNode last, @Nullable ASTNode anchor, @Nullable Boolean before) {
    List<TreeElement> nodes = new ArrayList<>();
    for (TreeElement node = first; node != null; node = node.getTreeNext()) {
      nodes.add(node);
      if (node == last) break;
    }
    if (anchor == null && before == null) {
      for (TreeElement node : nodes) getDelegate().createBodyInsertTransaction(node).execute();
      return first;
    }
    ASTNode anchorBefore = anchor == null ? (before ? getFirstChildNode() : null) : before == Boolean.TRUE ? anchor : anchor.getTreeNext();
    for (TreeElement node : nodes) addChild(node, anchorBefore);
    return first;
  }

  public static class XmlTagImplDelegate extends XmlTagDelegate {
    public XmlTagImplDelegate(@NotNull XmlTagImpl tag) {
      super(tag);
    }
  }
}
