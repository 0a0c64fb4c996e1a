// Stand-in for the host platform's JDOMUtil: XML helpers over JDOM.
package com.intellij.openapi.util;

import java.io.IOException;
import java.io.StringReader;

import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.jetbrains.annotations.NotNull;

public final class JDOMUtil {
  private JDOMUtil() {
  }

  public static @NotNull Element load(@NotNull CharSequence text) throws IOException, JDOMException {
    SAXBuilder builder = new SAXBuilder();
    builder.setExpandEntities(false);
    return builder.build(new StringReader(text.toString())).detachRootElement();
  }

  /**
   * Reads an XML stream into the host's own JDOM tree (package org.jdom): names, attributes, text and child elements.
   */
  public static @NotNull org.jdom.Element load(@NotNull java.io.InputStream stream) throws IOException, org.jdom.JDOMException {
    try {
      SAXBuilder builder = new SAXBuilder();
      builder.setExpandEntities(false);
      return convert(builder.build(stream).getRootElement());
    }
    catch (JDOMException e) {
      throw new org.jdom.JDOMException(e.getMessage(), e);
    }
  }

  private static org.jdom.Element convert(Element element) {
    org.jdom.Element result = new org.jdom.Element(element.getName());
    for (org.jdom2.Attribute attribute : element.getAttributes()) result.setAttribute(attribute.getName(), attribute.getValue());
    result.setText(element.getText());
    for (Element child : element.getChildren()) result.addContent(convert(child));
    return result;
  }

  /**
   * Pretty-prints with two-space indentation and the given line separator.
   */
  public static @NotNull XMLOutputter createOutputter(@NotNull String lineSeparator) {
    return new XMLOutputter(Format.getPrettyFormat().setIndent("  ").setLineSeparator(lineSeparator));
  }
}
