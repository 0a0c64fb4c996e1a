/*
 * Supplies the legacy service bean and its volumes_from list to the shared service builder, and
 * returns itself from each setter so calls can be chained.
 */
package com.intellij.docker.agent.compose.beans.v1;

import com.intellij.docker.agent.compose.beans.DockerComposeServiceBuilderBase;
import com.intellij.docker.agent.settings.DockerVolumesFrom;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerComposeServiceV1Builder extends DockerComposeServiceBuilderBase<DockerComposeServiceV1Builder, DockerComposeServiceV1> {
  private List<String> myVolumesFrom;

  /**
   * Each entry becomes "container:ID", with ":ro" for read-only ones.
   */
  @Override
  public @NotNull DockerComposeServiceV1Builder withVolumesFrom(DockerVolumesFrom @Nullable [] volumesFrom) {
    // A null array leaves the list null, so the key is omitted when written. A read-only entry
    // with ID abc becomes "container:abc", and a writable one becomes "container:abc".
    myVolumesFrom = volumesFrom == null ? null : Arrays.stream(volumesFrom)
      .map(next -> "container:" + next.getContainerId() + (next.isReadOnly() ? ":ro" : ""))
      .toList();
    return this;
  }

  @Override
  protected @NotNull DockerComposeServiceV1 createServiceBean() {
    return new DockerComposeServiceV1();
  }

  @Override
  protected @NotNull DockerComposeServiceV1 tuneServiceBean(@NotNull DockerComposeServiceV1 bean) {
    bean.setVolumesFrom(myVolumesFrom);
    return bean;
  }

  @Override
  protected @NotNull DockerComposeServiceV1Builder getThis() {
    return this;
  }
}
