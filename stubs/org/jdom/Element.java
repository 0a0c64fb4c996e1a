// Stand-in for the host platform's JDOM (package org.jdom) Element: a named XML element with attributes, text and child elements.
package org.jdom;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Element {
  private final String myName;
  private final Map<String, String> myAttributes = new LinkedHashMap<>();
  private final List<Element> myChildren = new ArrayList<>();
  private String myText = "";

  public Element(@NotNull String name) {
    myName = name;
  }

  public @NotNull String getName() {
    return myName;
  }

  public @NotNull Element setAttribute(@NotNull String name, @NotNull String value) {
    myAttributes.put(name, value);
    return this;
  }

  public @Nullable String getAttributeValue(@NotNull String name) {
    return myAttributes.get(name);
  }

  public @Nullable Attribute getAttribute(@NotNull String name) {
    String value = myAttributes.get(name);
    return value == null ? null : new Attribute(name, value);
  }

  /**
   * This stub builds a new list on each call, so changing it leaves the element unchanged, unlike
   * JDOM, whose attribute list is live.
   */
  public @NotNull List<Attribute> getAttributes() {
    List<Attribute> result = new ArrayList<>();
    myAttributes.forEach((name, value) -> result.add(new Attribute(name, value)));
    return result;
  }

  public @NotNull Element addContent(@NotNull Element child) {
    myChildren.add(child);
    return this;
  }

  public @NotNull List<Element> getChildren() {
    return myChildren;
  }

  /**
   * This stub returns a copy, unlike JDOM, which returns a live list of the matching children.
   */
  public @NotNull List<Element> getChildren(@NotNull String name) {
    List<Element> result = new ArrayList<>();
    for (Element child : myChildren) {
      if (child.myName.equals(name)) result.add(child);
    }
    return result;
  }

  public @Nullable Element getChild(@NotNull String name) {
    for (Element child : myChildren) {
      if (child.myName.equals(name)) return child;
    }
    return null;
  }

  public @NotNull String getText() {
    return myText;
  }

  /**
   * Child elements stay in this stub, while JDOM's setText removes all of the element's other
   * content, child elements included.
   */
  public @NotNull Element setText(@Nullable String text) {
    myText = text == null ? "" : text;
    return this;
  }
}
