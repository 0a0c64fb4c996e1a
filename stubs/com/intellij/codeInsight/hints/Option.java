// Stand-in for the host platform's Option: a switch of a parameter hints provider, held in memory with its default.
package com.intellij.codeInsight.hints;

import java.util.function.Supplier;

public class Option {
  private final String myId;
  private final Supplier<String> myName;
  private final boolean myValue;

  public Option(String id, Supplier<String> name, boolean defaultValue) {
    myId = id;
    myName = name;
    myValue = defaultValue;
  }

  public boolean get() {
    return myValue;
  }
}
