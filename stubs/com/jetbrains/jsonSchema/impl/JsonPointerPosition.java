// Stand-in for the JSON Schema support's JsonPointerPosition: where an element stands in its document, as the member names
// and array indexes from the top value down.
package com.jetbrains.jsonSchema.impl;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class JsonPointerPosition {
  private final List<Object> mySteps = new ArrayList<>();

  public void addPrecedingStep(@NotNull String name) {
    mySteps.add(0, name);
  }

  public void addPrecedingStep(int index) {
    mySteps.add(0, index);
  }

  /** Each step is a member name (String) or an array index (Integer). */
  public @NotNull List<Object> getSteps() {
    return mySteps;
  }

  @Override
  public String toString() {
    return mySteps.toString();
  }
}
