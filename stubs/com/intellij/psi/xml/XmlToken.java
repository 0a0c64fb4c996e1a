// Stand-in for the host platform's XmlToken: a leaf of an XML tree with its token type.
package com.intellij.psi.xml;

import com.intellij.psi.tree.IElementType;

public interface XmlToken extends XmlElement {
  IElementType getTokenType();
}
