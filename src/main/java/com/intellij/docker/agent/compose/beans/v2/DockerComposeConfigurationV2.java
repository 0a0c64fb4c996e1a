/*
 * Holds the top-level keys of a compose file that has a version or a services section: version,
 * name, services, named volumes and networks, each under its own key. Services, volumes and
 * networks are never null, because the setters replace a null from the file with an empty ordered
 * map. Empty maps and null strings are left out when written, and keys not modelled here are
 * skipped when read.
 */
package com.intellij.docker.agent.compose.beans.v2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.intellij.docker.agent.compose.beans.DockerComposeConfiguration;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A compose file with "version" 2 or 3, or with only "services" (the compose specification).
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class DockerComposeConfigurationV2 extends DockerComposeConfiguration {
  private String myVersion;
  private String myName;
  /**
   * The initial maps are ordered, so entries added in code keep their insertion order.
   */
  private Map<String, DockerComposeServiceV2> myServices = new LinkedHashMap<>();
  private Map<String, DockerComposeVolumeV2> myVolumes = new LinkedHashMap<>();
  /**
   * Network settings stay as whatever Jackson read for each value.
   */
  private Map<String, Object> myNetworks = new LinkedHashMap<>();

  @JsonProperty
  public String getVersion() {
    return myVersion;
  }

  @JsonProperty
  public void setVersion(String version) {
    myVersion = version;
  }

  /**
   * The project name the file declares (top-level "name"), or null.
   */
  @JsonProperty
  public String getName() {
    return myName;
  }

  @JsonProperty
  public void setName(String name) {
    myName = name;
  }

  @JsonProperty
  @NotNull
  public Map<String, DockerComposeServiceV2> getServices() {
    return myServices;
  }

  @JsonProperty
  public void setServices(Map<String, DockerComposeServiceV2> services) {
    // A services key with no value becomes an empty map, which keeps getServices non-null.
    myServices = services == null ? new LinkedHashMap<>() : services;
  }

  /**
   * A volume declared without settings ("data:") maps to null.
   */
  @JsonProperty
  @NotNull
  public Map<String, DockerComposeVolumeV2> getVolumes() {
    return myVolumes;
  }

  @JsonProperty
  public void setVolumes(Map<String, DockerComposeVolumeV2> volumes) {
    myVolumes = volumes == null ? new LinkedHashMap<>() : volumes;
  }

  @JsonProperty
  @NotNull
  public Map<String, Object> getNetworks() {
    return myNetworks;
  }

  @JsonProperty
  public void setNetworks(Map<String, Object> networks) {
    myNetworks = networks == null ? new LinkedHashMap<>() : networks;
  }

  @Override
  public <R> R accept(Visitor<R> visitor) {
    return visitor.visit(this);
  }

  @Override
  public boolean equals(Object o) {
    // Equality compares all five fields, so two files that differ only in version are not equal.
    return o instanceof DockerComposeConfigurationV2 other && Objects.equals(myVersion, other.myVersion) && Objects.equals(myName, other.myName) &&
           Objects.equals(myServices, other.myServices) && Objects.equals(myVolumes, other.myVolumes) &&
           Objects.equals(myNetworks, other.myNetworks);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myVersion, myName, myServices, myVolumes, myNetworks);
  }
}
