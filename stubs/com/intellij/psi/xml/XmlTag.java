// Stand-in for the host platform's XmlTag: an XML tag in the tree.
package com.intellij.psi.xml;

public interface XmlTag extends XmlTagChild {
  XmlTag[] EMPTY = new XmlTag[0];

  @org.jetbrains.annotations.NotNull String getName();

  @org.jetbrains.annotations.Nullable XmlAttribute getAttribute(String qname);

  XmlAttribute @org.jetbrains.annotations.NotNull [] getAttributes();

  @org.jetbrains.annotations.NotNull String getNamespaceByPrefix(String prefix);

  @org.jetbrains.annotations.Nullable String getPrefixByNamespace(String namespace);

  String[] knownNamespaces();

  @org.jetbrains.annotations.Nullable com.intellij.xml.XmlNSDescriptor getNSDescriptor(String namespace, boolean strict);

  @org.jetbrains.annotations.NotNull XmlTagValue getValue();

  /** The tags directly inside this one, in order. */
  default XmlTag @org.jetbrains.annotations.NotNull [] getSubTags() {
    return com.intellij.psi.util.PsiTreeUtil.getChildrenOfTypeAsList(this, XmlTag.class).toArray(EMPTY);
  }
}
