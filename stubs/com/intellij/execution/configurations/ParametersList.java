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

  public @NotNull List<String> getParameters() {
    return getList();
  }

  public String @NotNull [] getArray() {
    return myParameters.toArray(new String[0]);
  }

  /** Splits a command-line string into parameters at unquoted whitespace; double quotes group and are dropped. */
  public static String @NotNull [] parse(@NotNull String parameters) {
    List<String> result = new java.util.ArrayList<>();
    StringBuilder current = new StringBuilder();
    boolean inQuotes = false;
    boolean hasToken = false;
    for (int i = 0; i < parameters.length(); i++) {
      char ch = parameters.charAt(i);
      if (ch == '"') {
        inQuotes = !inQuotes;
        hasToken = true;
      }
      else if (Character.isWhitespace(ch) && !inQuotes) {
        if (hasToken) {
          result.add(current.toString());
          current.setLength(0);
          hasToken = false;
        }
      }
      else {
        current.append(ch);
        hasToken = true;
      }
    }
    if (hasToken) result.add(current.toString());
    return result.toArray(new String[0]);
  }
}
