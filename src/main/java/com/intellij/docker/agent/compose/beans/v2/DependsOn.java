/*
 * Keeps depends_on in the shape it was read, either a list or a mapping, and writes it back
 * unchanged. getServiceNames returns just the names from either shape.
 */
package com.intellij.docker.agent.compose.beans.v2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * "depends_on": a list of service names, or a mapping from service name to its condition.
 */
public class DependsOn {
  private final Object myValue;

  public DependsOn(@NotNull List<String> serviceNames) {
    // The list is copied, so later changes to the caller's list do not reach this value.
    myValue = new ArrayList<>(serviceNames);
  }

  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  private DependsOn(Object value) {
    myValue = value;
  }

  @NotNull
  public List<String> getServiceNames() {
    if (myValue instanceof Map<?, ?> map) {
      return map.keySet().stream().map(String::valueOf).toList();
    }
    if (myValue instanceof List<?> list) {
      return list.stream().map(String::valueOf).toList();
    }
    // Any other shape, such as a single string, yields no names.
    return List.of();
  }

  @JsonValue
  public Object getValue() {
    return myValue;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof DependsOn other && Objects.equals(myValue, other.myValue);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(myValue);
  }
}
