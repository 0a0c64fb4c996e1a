// Stand-in for the host platform's IXmlAttributeElementType: marks an element type whose nodes are XML attributes.
package com.intellij.psi.xml;

public interface IXmlAttributeElementType {
}
