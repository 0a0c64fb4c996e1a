/*
 * Gathers the service settings that only this bean has (build, labels, container name and
 * volumes_from) on top of what DockerComposeServiceBuilderBase holds. createServiceBean supplies
 * an empty DockerComposeServiceV2, and tuneServiceBean copies these four fields onto a bean it is
 * given. Together with getThis, these are the hooks this class overrides from the generic base
 * class.
 */
package com.intellij.docker.agent.compose.beans.v2;

import com.intellij.docker.agent.compose.beans.DockerComposeEnvironment;
import com.intellij.docker.agent.compose.beans.DockerComposeServiceBuilderBase;

import com.intellij.docker.agent.settings.DockerVolumesFrom;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerComposeServiceV2Builder extends DockerComposeServiceBuilderBase<DockerComposeServiceV2Builder, DockerComposeServiceV2> {
  private Object myBuild;
  private DockerComposeEnvironment myLabels;
  private String myContainerName;
  private List<String> myVolumesFrom;

  /**
   * Builds from a context (a folder, or a git URL) with its default Dockerfile.
   */
  public @NotNull DockerComposeServiceV2Builder withBuild(@NotNull String context) {
    myBuild = context;
    return this;
  }

  public @NotNull DockerComposeServiceV2Builder withBuild(@NotNull String context, @Nullable String dockerfile) {
    // Without a Dockerfile the short text form is kept; with one, the mapping form is used. For
    // example, ("app", "Dockerfile.dev") gives {context: app, dockerfile: Dockerfile.dev}, in that
    // key order because LinkedHashMap keeps it.
    if (dockerfile == null) return withBuild(context);
    Map<String, String> build = new LinkedHashMap<>();
    build.put("context", context);
    build.put("dockerfile", dockerfile);
    myBuild = build;
    return this;
  }

  public @NotNull DockerComposeServiceV2Builder withLabels(@Nullable DockerComposeEnvironment labels) {
    myLabels = labels;
    return this;
  }

  public @NotNull DockerComposeServiceV2Builder withContainerName(@Nullable String containerName) {
    myContainerName = containerName;
    return this;
  }

  /**
   * Each entry becomes "container:ID", with ":ro" for read-only ones.
   */
  @Override
  public @NotNull DockerComposeServiceV2Builder withVolumesFrom(DockerVolumesFrom @Nullable [] volumesFrom) {
    // Null leaves volumes_from unset. An entry with id abc that is read-only becomes
    // "container:abc:ro", and otherwise "container:abc". The list returned by toList cannot be
    // modified.
    myVolumesFrom = volumesFrom == null ? null : Arrays.stream(volumesFrom)
      .map(next -> "container:" + next.getContainerId() + (next.isReadOnly() ? ":ro" : ""))
      .toList();
    return this;
  }

  @Override
  protected @NotNull DockerComposeServiceV2 createServiceBean() {
    return new DockerComposeServiceV2();
  }

  @Override
  protected @NotNull DockerComposeServiceV2 tuneServiceBean(@NotNull DockerComposeServiceV2 bean) {
    bean.setBuild(myBuild);
    bean.setLabels(myLabels);
    bean.setContainerName(myContainerName);
    bean.setVolumesFrom(myVolumesFrom);
    return bean;
  }

  @Override
  protected @NotNull DockerComposeServiceV2Builder getThis() {
    return this;
  }
}
