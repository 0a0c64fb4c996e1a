/*
 * Adds the legacy "volumes_from" list to the shared service fields; null fields are left out when
 * written, and unknown keys are skipped when read.
 */
package com.intellij.docker.agent.compose.beans.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.intellij.docker.agent.compose.beans.DockerComposeServiceBase;

import java.util.List;

/**
 * A service of a legacy (version 1) compose file.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class DockerComposeServiceV1 extends DockerComposeServiceBase {
  private List<String> myVolumesFrom;

  /**
   * Entries are written as the builder makes them, such as "container:abc:ro".
   */
  @JsonProperty("volumes_from")
  public List<String> getVolumesFrom() {
    return myVolumesFrom;
  }

  @JsonProperty("volumes_from")
  public void setVolumesFrom(List<String> volumesFrom) {
    myVolumesFrom = volumesFrom;
  }
}
