// Stand-in for the XML support's SchemaPrefix: a namespace prefix declared by an xmlns:prefix attribute.
package com.intellij.psi.impl.source.xml;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.xml.XmlAttribute;
import org.jetbrains.annotations.NotNull;

public class SchemaPrefix {
  private final XmlAttribute myAttribute;
  private final TextRange myRange;
  private final String myName;

  public SchemaPrefix(XmlAttribute attribute, @NotNull TextRange range, String name) {
    myAttribute = attribute;
    myRange = range;
    myName = name;
  }

  public XmlAttribute getDeclaration() {
    return myAttribute;
  }

  public @NotNull TextRange getRangeInElement() {
    return myRange;
  }

  public String getName() {
    return myName;
  }
}
