package com.intellij.lang.javascript.psi.e4x.impl;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlElementType;

import org.jetbrains.annotations.NotNull;

/**
 * The value of a JSX attribute: a quoted string ({@code "a"}) or embedded content ({@code {expression}}).
 */
public class JSXmlAttributeValueImpl extends CompositePsiElement implements XmlAttributeValue {
  public JSXmlAttributeValueImpl() {
    super(XmlElementType.XML_ATTRIBUTE_VALUE);
  }

  @Override
  public @NotNull String getValue() {
    return StringUtil.unquoteString(getText());
  }
}
