/*
 * Reads a JSX attribute's name and value from its stub when one exists, otherwise from the tokens
 * of its tree node.
 */
package com.intellij.lang.javascript.psi.e4x.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.impl.source.xml.stub.XmlAttributeStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlElementType;
import com.intellij.psi.xml.XmlTokenType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An attribute of a JSX tag: {@code name="value"} or {@code name={expression}}, over its tree node or its stub.
 */
public class JSXmlAttributeImpl extends StubBasedPsiElementBase<XmlAttributeStub<?>> implements XmlAttribute {
  public JSXmlAttributeImpl(@NotNull ASTNode node) {
    super(node);
  }

  public JSXmlAttributeImpl(@NotNull XmlAttributeStub<?> stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  @Override
  public @NotNull String getName() {
    XmlAttributeStub<?> stub = getStub();
    // The stub holds the name, so tokens are read only when there is no stub.
    if (stub != null) return stub.getName();
    ASTNode name = getNode().findChildByType(XmlTokenType.XML_NAME);
    // With no name token, the result is an empty string rather than null.
    return name == null ? "" : name.getText();
  }

  /**
   * The text between the quotes, or the braced expression as written; null for an attribute without a value.
   */
  @Override
  public @Nullable String getValue() {
    XmlAttributeStub<?> stub = getStub();
    if (stub != null) return stub.getValue();
    ASTNode eq = getNode().findChildByType(XmlTokenType.XML_EQ);
    // No equals sign means a bare attribute such as disabled, which has no value.
    if (eq == null) return null;
    ASTNode valueElement = getNode().findChildByType(XmlElementType.XML_ATTRIBUTE_VALUE);
    // The value token is looked for under the attribute value element if there is one, else
    // directly under the attribute.
    ASTNode quoted = valueElement == null ? getNode() : valueElement;
    ASTNode value = quoted.findChildByType(XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN);
    if (value != null) return value.getText();
    // A start quote without a value token is an empty quoted value such as "".
    if (quoted.findChildByType(XmlTokenType.XML_ATTRIBUTE_VALUE_START_DELIMITER) != null) return "";
    // Otherwise this takes the trimmed text after the equals sign: for a={x} at offset 100, with
    // eq at 101 and length 1, substring(2) gives {x}.
    return getNode().getText().substring(eq.getStartOffset() + eq.getTextLength() - getNode().getStartOffset()).trim();
  }
}
