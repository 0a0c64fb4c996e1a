/*
 * Gives agent code one access point to the coroutine scope, the agent, the docker-java client, an
 * extended client wrapper and the CLI facade. Connection state is read from the agent, and the
 * JSON ObjectMapper comes from the wrapper, which is Closeable and exposes the underlying client.
 */
package com.intellij.docker.agent;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.dockerjava.api.DockerClient;
import com.intellij.docker.agent.cli.DockerCliFacade;

import java.io.Closeable;

import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.NotNull;

public interface DockerAgentContext {

  @NotNull
  CoroutineScope getScope();

  @NotNull
  DockerAgent getAgent();

  @NotNull
  DockerClient getClient();

  @NotNull
  DockerClientExt getClientExt();

  @NotNull
  DockerCliFacade getCliFacade();

  default boolean isConnected() {
    return getAgent().isConnected();
  }

  @NotNull
  default ObjectMapper getObjectMapper() {
    return getClientExt().getObjectMapper();
  }

  interface DockerClientExt extends Closeable {

    @NotNull
    DockerClient getDockerClient();

    @NotNull
    ObjectMapper getObjectMapper();
  }
}
