// Stand-in for the host platform's SimpleColoredText: text made of fragments, each with its own attributes.
package com.intellij.ui;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SimpleColoredText {
  private final List<String> myTexts = new ArrayList<>();
  private final List<SimpleTextAttributes> myAttributes = new ArrayList<>();

  public SimpleColoredText() {
  }

  public SimpleColoredText(@NotNull String fragment, @NotNull SimpleTextAttributes attributes) {
    append(fragment, attributes);
  }

  public void append(@NotNull String fragment, @NotNull SimpleTextAttributes attributes) {
    myTexts.add(fragment);
    myAttributes.add(attributes);
  }

  public void clear() {
    myTexts.clear();
    myAttributes.clear();
  }

  public @NotNull List<String> getTexts() {
    return myTexts;
  }

  public @NotNull List<SimpleTextAttributes> getAttributes() {
    return myAttributes;
  }

  public void appendToComponent(@NotNull SimpleColoredComponent component) {
    for (int i = 0; i < myTexts.size(); i++) {
      component.append(myTexts.get(i), myAttributes.get(i));
    }
  }

  @Override
  public String toString() {
    return String.join("", myTexts);
  }
}
