/*
 * Mutable key and value label with a bean-style constructor and setters. Equality and hashing use
 * both fields null-safely and match only instances of this class, so another label implementation
 * holding the same data is never equal to it.
 */
package com.intellij.docker.agent.settings;

import java.util.Objects;

public class DockerLabelImpl implements DockerLabel {
  private String myKey;
  private String myValue;

  public DockerLabelImpl() {
  }

  public DockerLabelImpl(String key, String value) {
    myKey = key;
    myValue = value;
  }

  @Override
  public String getKey() {
    return myKey;
  }

  public void setKey(String key) {
    myKey = key;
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
    return o instanceof DockerLabelImpl other && Objects.equals(myKey, other.myKey) && Objects.equals(myValue, other.myValue);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myKey, myValue);
  }
}
