// Stand-in for the host platform's XmlAttributeImpl: name="value" as a node of XML_NAME, XML_EQ and the value tokens.
package com.intellij.psi.impl.source.xml;

import com.intellij.lang.ASTNode;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlElementType;
import com.intellij.psi.xml.XmlTokenType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The name is the XML_NAME child's text. The value is the value token, an empty string for bare
 * quotes, and null without quotes.
 */
public class XmlAttributeImpl extends CompositePsiElement implements XmlAttribute {
  public XmlAttributeImpl() {
    super(XmlElementType.XML_ATTRIBUTE);
  }

  @Override
  public @NotNull String getName() {
    ASTNode name = findChildByType(XmlTokenType.XML_NAME);
    return name == null ? "" : name.getText();
  }

  @Override
  public @Nullable String getValue() {
    ASTNode value = findChildByType(XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN);
    if (value != null) return value.getText();
    return findChildByType(XmlTokenType.XML_ATTRIBUTE_VALUE_START_DELIMITER) != null ? "" : null;
  }
}
