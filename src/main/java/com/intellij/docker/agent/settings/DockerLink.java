/*
 * Name and alias of one link, as returned by a container config's getLinks.
 */
package com.intellij.docker.agent.settings;

public interface DockerLink {
  String getName();

  String getAlias();
}
