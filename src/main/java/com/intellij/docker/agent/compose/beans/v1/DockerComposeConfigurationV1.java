/*
 * Stores a legacy compose file as a map from name to service. Jackson hands every top-level key to
 * addService while reading and flattens the map back into top-level keys while writing. The map
 * keeps insertion order, and a repeated name replaces the earlier service.
 */
package com.intellij.docker.agent.compose.beans.v1;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.intellij.docker.agent.compose.beans.DockerComposeConfiguration;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A legacy compose file: its top-level keys are the services.
 */
public class DockerComposeConfigurationV1 extends DockerComposeConfiguration {
  private final Map<String, DockerComposeServiceV1> myServices = new LinkedHashMap<>();

  @JsonAnyGetter
  @NotNull
  public Map<String, DockerComposeServiceV1> getServices() {
    return myServices;
  }

  @JsonAnySetter
  public void addService(String name, DockerComposeServiceV1 service) {
    myServices.put(name, service);
  }

  @Override
  public <R> R accept(Visitor<R> visitor) {
    return visitor.visit(this);
  }

  @Override
  public boolean equals(Object o) {
    // Equality covers only the services, the file's only content.
    return o instanceof DockerComposeConfigurationV1 other && Objects.equals(myServices, other.myServices);
  }

  @Override
  public int hashCode() {
    return myServices.hashCode();
  }
}
