/*
 * Adds the build, labels, container_name and volumes_from keys to the fields of
 * DockerComposeServiceBase, mapped by Jackson under those names; null fields are not written, and
 * unknown keys are skipped on reading. Equality first requires the base class to agree and then
 * compares the four fields here. The hash mixes the base hash with the same four fields, so equal
 * beans hash alike.
 */
package com.intellij.docker.agent.compose.beans.v2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.intellij.docker.agent.compose.beans.DockerComposeEnvironment;
import com.intellij.docker.agent.compose.beans.DockerComposeServiceBase;

import java.util.List;
import java.util.Objects;

/**
 * A service of a compose file with "version" 2 or 3, or of the compose specification.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class DockerComposeServiceV2 extends DockerComposeServiceBase {
  /**
   * DockerComposeServiceV2Builder sets either a String or a Map here, but Jackson fills it with
   * whatever shape the file holds, so readers must check the type before using it.
   */
  private Object myBuild;
  private DockerComposeEnvironment myLabels;
  private String myContainerName;
  private List<String> myVolumesFrom;

  /**
   * The build context as text, or a mapping with context, dockerfile, args, ...
   */
  @JsonProperty
  public Object getBuild() {
    return myBuild;
  }

  @JsonProperty
  public void setBuild(Object build) {
    myBuild = build;
  }

  @JsonProperty
  public DockerComposeEnvironment getLabels() {
    return myLabels;
  }

  @JsonProperty
  public void setLabels(DockerComposeEnvironment labels) {
    myLabels = labels;
  }

  @JsonProperty("container_name")
  public String getContainerName() {
    return myContainerName;
  }

  @JsonProperty("container_name")
  public void setContainerName(String containerName) {
    myContainerName = containerName;
  }

  @JsonProperty("volumes_from")
  public List<String> getVolumesFrom() {
    return myVolumesFrom;
  }

  @JsonProperty("volumes_from")
  public void setVolumesFrom(List<String> volumesFrom) {
    myVolumesFrom = volumesFrom;
  }

  @Override
  public boolean equals(Object o) {
    return super.equals(o) && o instanceof DockerComposeServiceV2 other && Objects.equals(myBuild, other.myBuild) &&
           Objects.equals(myLabels, other.myLabels) && Objects.equals(myContainerName, other.myContainerName) &&
           Objects.equals(myVolumesFrom, other.myVolumesFrom);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), myBuild, myLabels, myContainerName, myVolumesFrom);
  }
}
