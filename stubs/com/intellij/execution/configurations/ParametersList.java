// Stand-in for the host platform's ParametersList: the arguments of a command line, changed in place.
package com.intellij.execution.configurations;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ParametersList {
  private final List<String> myParameters;

  public ParametersList() {
    this(new ArrayList<>());
  }

  ParametersList(@NotNull List<String> parameters) {
    myParameters = parameters;
  }

  public void add(@NotNull String parameter) {
    myParameters.add(parameter);
  }

  public void addAll(String @NotNull ... parameters) {
    myParameters.addAll(Arrays.asList(parameters));
  }

  public void addAll(@NotNull List<String> parameters) {
    myParameters.addAll(parameters);
  }

  public void prependAll(String @NotNull ... parameters) {
    myParameters.addAll(0, Arrays.asList(parameters));
  }

  public @NotNull List<String> getList() {
    return List.copyOf(myParameters);
  }

  public String @NotNull [] getArray() {
    return myParameters.toArray(new String[0]);
  }
}
