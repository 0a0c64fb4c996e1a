// Stand-in for the XML plug-in's XmlElementType: the element types of XML tree nodes that other languages embed.
package com.intellij.psi.xml;

import com.intellij.psi.tree.IElementType;

public interface XmlElementType {
  IElementType XML_TEXT = new IElementType("XML_TEXT", null);
  IElementType XML_ATTRIBUTE_VALUE = new IElementType("XML_ATTRIBUTE_VALUE", null);
  IElementType XML_ATTRIBUTE = new IElementType("XML_ATTRIBUTE", null);
  IElementType XML_TAG = new IElementType("XML_TAG", null);
}
