/*
 * Key and value of one container label, as returned by a container config's getLabels.
 */
package com.intellij.docker.agent.settings;

public interface DockerLabel {
  String getKey();

  String getValue();
}
