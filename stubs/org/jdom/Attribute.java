// Stand-in for the host platform's JDOM (package org.jdom) Attribute: a name and a value of an element.
package org.jdom;

import org.jetbrains.annotations.NotNull;

public class Attribute {
  private final String myName;
  private final String myValue;

  public Attribute(@NotNull String name, @NotNull String value) {
    myName = name;
    myValue = value;
  }

  public @NotNull String getName() {
    return myName;
  }

  public @NotNull String getValue() {
    return myValue;
  }
}
