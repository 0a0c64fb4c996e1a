/*
 * Maps the external, name and driver keys of a top-level volume entry for Jackson, leaving null
 * fields out when written and skipping unknown keys when read. external is a Boolean rather than a
 * boolean, so an unset value stays null and is omitted instead of being written as false. Equality
 * and hashing use all three fields.
 */
package com.intellij.docker.agent.compose.beans.v2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * A top-level volume; an external one must exist already and is not created by compose.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class DockerComposeVolumeV2 {
  private Boolean myExternal;
  private String myName;
  private String myDriver;

  @JsonProperty
  public Boolean getExternal() {
    return myExternal;
  }

  @JsonProperty
  public void setExternal(Boolean external) {
    myExternal = external;
  }

  @JsonProperty
  public String getName() {
    return myName;
  }

  @JsonProperty
  public void setName(String name) {
    myName = name;
  }

  @JsonProperty
  public String getDriver() {
    return myDriver;
  }

  @JsonProperty
  public void setDriver(String driver) {
    myDriver = driver;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof DockerComposeVolumeV2 other && Objects.equals(myExternal, other.myExternal) &&
           Objects.equals(myName, other.myName) && Objects.equals(myDriver, other.myDriver);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myExternal, myName, myDriver);
  }
}
