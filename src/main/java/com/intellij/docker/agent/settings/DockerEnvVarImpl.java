/*
 * Mutable name and value holder for an environment entry. It has a no-arg constructor with setters
 * for bean-style filling, and a copy constructor that accepts any implementation. Equality
 * compares both fields null-safely, and only against instances of this class.
 */
package com.intellij.docker.agent.settings;

import java.util.Objects;

public class DockerEnvVarImpl implements DockerEnvVar {
  private String myName;
  private String myValue;

  public DockerEnvVarImpl() {
  }

  /** A copy of the given variable. */
  public DockerEnvVarImpl(DockerEnvVar other) {
    this(other.getName(), other.getValue());
  }

  public DockerEnvVarImpl(String name, String value) {
    myName = name;
    myValue = value;
  }

  @Override
  public String getName() {
    return myName;
  }

  public void setName(String name) {
    myName = name;
  }

  @Override
  public String getValue() {
    return myValue;
  }

  public void setValue(String value) {
    myValue = value;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof DockerEnvVarImpl other && Objects.equals(myName, other.myName) && Objects.equals(myValue, other.myValue);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myName, myValue);
  }

  @Override
  public String toString() {
    // Renders NAME=value; a null side prints as the text null.
    return myName + "=" + myValue;
  }
}
