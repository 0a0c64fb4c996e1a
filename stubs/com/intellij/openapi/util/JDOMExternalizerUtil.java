// Stand-in for the host platform's JDOMExternalizerUtil: lists of strings stored as child elements with a "value" attribute.
package com.intellij.openapi.util;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores strings as the value attribute of child elements, and null list entries are skipped on
 * writing. Both readField and readCustomField return the value of the first option whose name
 * matches, or null.
 */
public final class JDOMExternalizerUtil {
  private static final String VALUE = "value";

  private JDOMExternalizerUtil() {
  }

  public static void addChildrenWithValueAttribute(@NotNull Element parent, @NotNull String childTagName, @NotNull List<String> values) {
    for (String value : values) {
      if (value != null) {
        parent.addContent(new Element(childTagName).setAttribute(VALUE, value));
      }
    }
  }

  /** The value of the {@code <option name="fieldName" value="..."/>} child. */
  public static @org.jetbrains.annotations.Nullable String readField(@NotNull Element parent, @NotNull String fieldName) {
    for (Element option : parent.getChildren("option")) {
      if (fieldName.equals(option.getAttributeValue("name"))) return option.getAttributeValue(VALUE);
    }
    return null;
  }

  public static @NotNull List<String> getChildrenValueAttributes(@NotNull Element parent, @NotNull String childTagName) {
    List<String> result = new ArrayList<>();
    for (Element child : parent.getChildren(childTagName)) {
      String value = child.getAttributeValue(VALUE);
      if (value != null) {
        result.add(value);
      }
    }
    return result;
  }

  /** A named field as an {@code <option name="..." value="..."/>} child. */
  public static void writeCustomField(@NotNull Element parent, @NotNull String fieldName, @org.jetbrains.annotations.Nullable String value) {
    Element option = new Element("option").setAttribute("name", fieldName);
    if (value != null) {
      option.setAttribute(VALUE, value);
    }
    parent.addContent(option);
  }

  public static @org.jetbrains.annotations.Nullable String readCustomField(@NotNull Element parent, @NotNull String fieldName) {
    for (Element option : parent.getChildren("option")) {
      if (fieldName.equals(option.getAttributeValue("name"))) {
        return option.getAttributeValue(VALUE);
      }
    }
    return null;
  }
}
