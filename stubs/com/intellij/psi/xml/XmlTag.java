// Stand-in for the host platform's XmlTag: an XML tag in the tree.
package com.intellij.psi.xml;

public interface XmlTag extends XmlTagChild {
}
