package com.intellij.docker.agent;

/**
 * Where a deployment takes its image from: an existing image, a Dockerfile, or an image archive.
 */
public enum DockerAgentSourceType {
  IMAGE, FILE, ARCHIVE
}
