/*
 * Adapts an editor instance into a plain (DockerDeploymentConfiguration) -> List<String> function.
 * It records the target's name and JVM signature so the reference can be passed where a preview
 * producer is expected.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to [DockerImageDeploymentEditor.computePreview].
 */
internal class DockerImageDeploymentEditorMyPreviewClosure(receiver: Any?)
  : FunctionReferenceImpl(1, receiver, DockerImageDeploymentEditor::class.java,
                          "computePreview", "computePreview(Lcom/intellij/docker/DockerDeploymentConfiguration;)Ljava/util/List;",
                          0),
    (DockerDeploymentConfiguration) -> List<String> {
  /**
   * The receiver is cast on every call, so a receiver that is not a DockerImageDeploymentEditor
   * fails with ClassCastException here, not at construction.
   */
  override fun invoke(p0: DockerDeploymentConfiguration): List<String> =
    (receiver as DockerImageDeploymentEditor).computePreview(p0)
}
