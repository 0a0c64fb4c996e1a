package com.intellij.docker.agent.compose.beans;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Variables (or labels) of a service; the file may give them as a list of "KEY=value" or as a
 * mapping, and they are written back as a mapping. A variable without a value maps to null.
 */
public class DockerComposeEnvironment {
  private final Map<String, String> myVariables;

  public DockerComposeEnvironment(@NotNull Map<String, String> variables) {
    myVariables = new LinkedHashMap<>(variables);
  }

  @NotNull
  public static DockerComposeEnvironment fromList(@NotNull List<String> entries) {
    Map<String, String> variables = new LinkedHashMap<>();
    for (String entry : entries) {
      int eq = entry.indexOf('=');
      if (eq < 0) {
        variables.put(entry, null);
      }
      else {
        variables.put(entry.substring(0, eq), entry.substring(eq + 1));
      }
    }
    return new DockerComposeEnvironment(variables);
  }

  @NotNull
  public static DockerComposeEnvironment fromMap(@NotNull Map<String, ?> map) {
    Map<String, String> variables = new LinkedHashMap<>();
    map.forEach((key, value) -> variables.put(key, value == null ? null : String.valueOf(value)));
    return new DockerComposeEnvironment(variables);
  }

  @JsonValue
  @NotNull
  public Map<String, String> getVariables() {
    return myVariables;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof DockerComposeEnvironment other && Objects.equals(myVariables, other.myVariables);
  }

  @Override
  public int hashCode() {
    return myVariables.hashCode();
  }

  @Override
  public String toString() {
    return "DockerComposeEnvironment" + myVariables;
  }
}
