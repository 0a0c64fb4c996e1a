// Stand-in for the host platform's XmlAttributeValuePattern: a pattern on the values of XML attributes.
package com.intellij.patterns;

import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public class XmlAttributeValuePattern extends PsiElementPattern<XmlAttributeValue, XmlAttributeValuePattern> {
  XmlAttributeValuePattern() {
    this(List.of(), List.of());
  }

  private XmlAttributeValuePattern(@NotNull List<PatternCondition<? super XmlAttributeValue>> conditions, @NotNull List<ElementPattern<?>> alternatives) {
    super(XmlAttributeValue.class, conditions, alternatives);
  }

  @Override
  protected XmlAttributeValuePattern copy(@NotNull List<PatternCondition<? super XmlAttributeValue>> conditions, @NotNull List<ElementPattern<?>> alternatives) {
    return new XmlAttributeValuePattern(conditions, alternatives);
  }

  /** The value's attribute has one of the names (without a namespace prefix). */
  public XmlAttributeValuePattern withLocalName(String @NotNull ... names) {
    return with(new PatternCondition<>("withLocalName") {
      @Override
      public boolean accepts(XmlAttributeValue value, ProcessingContext context) {
        if (!(value.getParent() instanceof XmlAttribute attribute)) return false;
        String name = attribute.getName();
        return List.of(names).contains(name.substring(name.indexOf(':') + 1));
      }
    });
  }
}
