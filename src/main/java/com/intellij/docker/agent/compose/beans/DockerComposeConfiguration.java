package com.intellij.docker.agent.compose.beans;

import com.intellij.docker.agent.compose.beans.v1.DockerComposeConfigurationV1;
import com.intellij.docker.agent.compose.beans.v2.DockerComposeConfigurationV2;

/**
 * A compose file: the legacy format without "version" and "services" (V1), or the later ones (V2).
 * Read through {@link DockerComposeDeserializer#getMapper()}.
 */
public abstract class DockerComposeConfiguration {
  public abstract <R> R accept(Visitor<R> visitor);

  public interface Visitor<R> {
    R visit(DockerComposeConfigurationV1 configuration);

    R visit(DockerComposeConfigurationV2 configuration);
  }
}
