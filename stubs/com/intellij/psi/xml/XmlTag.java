// Stand-in for the host platform's XmlTag: an XML tag in the tree.
package com.intellij.psi.xml;

public interface XmlTag extends XmlTagChild {
  @org.jetbrains.annotations.NotNull String getName();

  @org.jetbrains.annotations.Nullable XmlAttribute getAttribute(String qname);
}
