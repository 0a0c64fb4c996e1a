/*
 * Name and value of one environment entry, as returned by a container config's getEnvVars.
 */
package com.intellij.docker.agent.settings;

public interface DockerEnvVar {
  String getName();

  String getValue();
}
