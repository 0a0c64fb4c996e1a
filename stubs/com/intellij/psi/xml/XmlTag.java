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

  /** The name without its namespace prefix. */
  default @org.jetbrains.annotations.NotNull String getLocalName() {
    String name = getName();
    return name.substring(name.indexOf(':') + 1);
  }

  /** The descriptor that the first registered element descriptor provider gives the tag, or null. */
  default @org.jetbrains.annotations.Nullable com.intellij.xml.XmlElementDescriptor getDescriptor() {
    for (com.intellij.psi.impl.source.xml.XmlElementDescriptorProvider provider : com.intellij.openapi.extensions.ExtensionPointName
      .<com.intellij.psi.impl.source.xml.XmlElementDescriptorProvider>create("com.intellij.xml.elementDescriptorProvider").getExtensionList()) {
      com.intellij.xml.XmlElementDescriptor descriptor = provider.getDescriptor(this);
      if (descriptor != null) return descriptor;
    }
    return null;
  }

  /** The tags directly inside this one, in order. */
  default XmlTag @org.jetbrains.annotations.NotNull [] getSubTags() {
    return com.intellij.psi.util.PsiTreeUtil.getChildrenOfTypeAsList(this, XmlTag.class).toArray(EMPTY);
  }
}
