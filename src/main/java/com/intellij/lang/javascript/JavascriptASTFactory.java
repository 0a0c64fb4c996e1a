package com.intellij.lang.javascript;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.javascript.psi.e4x.impl.JSXmlAttributeValueImpl;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the nodes of the XML parts that JSX embeds in JavaScript (text and attribute values),
 * which the JavaScript parser marks with XML element types.
 */
public class JavascriptASTFactory extends ASTFactory {
  @Override
  public @Nullable CompositeElement createComposite(@NotNull IElementType type) {
    if (type == XmlElementType.XML_ATTRIBUTE_VALUE) {
      return new JSXmlAttributeValueImpl();
    }
    if (type == XmlElementType.XML_TEXT) {
      return new CompositeElement(type);
    }
    return null;
  }
}
