/*
 * Holds a command as either one string or a list of arguments and hands Jackson back that same
 * object, so it is written in the form it was read. Equality, hash and text all follow the held
 * value.
 */
package com.intellij.docker.agent.compose.beans;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.List;
import java.util.Objects;

/**
 * A command or entrypoint: one line run by the shell, or a list of arguments.
 */
public class DockerComposeCommand {
  private final Object myValue;

  @JsonCreator
  public DockerComposeCommand(String commandLine) {
    myValue = commandLine;
  }

  @JsonCreator
  public DockerComposeCommand(List<String> arguments) {
    myValue = arguments;
  }

  @JsonValue
  public Object getValue() {
    return myValue;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof DockerComposeCommand other && Objects.equals(myValue, other.myValue);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(myValue);
  }

  @Override
  public String toString() {
    // A list prints in brackets, as in [sh, -c, run].
    return String.valueOf(myValue);
  }
}
