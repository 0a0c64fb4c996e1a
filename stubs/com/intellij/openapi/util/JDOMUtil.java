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
   * Pretty-prints with two-space indentation and the given line separator.
   */
  public static @NotNull XMLOutputter createOutputter(@NotNull String lineSeparator) {
    return new XMLOutputter(Format.getPrettyFormat().setIndent("  ").setLineSeparator(lineSeparator));
  }
}
