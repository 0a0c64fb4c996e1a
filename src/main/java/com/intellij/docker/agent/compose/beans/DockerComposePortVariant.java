package com.intellij.docker.agent.compose.beans;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * An entry of "ports" as the file writes it: the short text syntax, or the long syntax mapping
 * (target, published, host_ip, protocol), which "docker compose config" prints.
 */
public class DockerComposePortVariant {
  private final Object myValue;

  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  protected DockerComposePortVariant(Object value) {
    myValue = value instanceof Number ? String.valueOf(value) : value;
  }

  @NotNull
  public static DockerComposePortVariant fromString(@NotNull String text) {
    return new DockerComposePortVariant(text);
  }

  @JsonValue
  public Object getValue() {
    return myValue;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof DockerComposePortVariant other && Objects.equals(myValue, other.myValue);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(myValue);
  }

  @Override
  public String toString() {
    return String.valueOf(myValue);
  }
}
