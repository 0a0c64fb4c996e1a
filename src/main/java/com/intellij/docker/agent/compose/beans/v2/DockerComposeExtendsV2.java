/*
 * Holds the two fields of a service's extends entry for Jackson to read and write; null fields are
 * left out when written, and unknown keys are ignored when read. Equality and hash code use both
 * fields, so two entries match only when service and file are both equal, nulls included.
 */
package com.intellij.docker.agent.compose.beans.v2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * "extends": the service to extend, and the file it is in when that is another one.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class DockerComposeExtendsV2 {
  private String myService;
  private String myFile;

  @JsonProperty
  public String getService() {
    return myService;
  }

  @JsonProperty
  public void setService(String service) {
    myService = service;
  }

  @JsonProperty
  public String getFile() {
    return myFile;
  }

  @JsonProperty
  public void setFile(String file) {
    myFile = file;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof DockerComposeExtendsV2 other && Objects.equals(myService, other.myService) && Objects.equals(myFile, other.myFile);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myService, myFile);
  }
}
