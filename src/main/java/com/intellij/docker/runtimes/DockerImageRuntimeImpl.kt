/*
 * Gives image runtimes two actions on the agent image: deleting it under a status transition, and
 * pushing it to a repository behind a progress notification. The push builds one repository
 * config, and that config supplies both the tag shown in the messages and the target the agent
 * pushes to.
 */
package com.intellij.docker.runtimes

import com.intellij.docker.DockerTransitionStatus
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.util.DockerUtil
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.registry.DockerAgentProgressTaskExecutor
import com.intellij.docker.registry.DockerAgentRepositoryConfigImpl
import com.intellij.docker.registry.DockerRepositoryModel
import com.intellij.openapi.project.Project
import java.util.concurrent.CompletableFuture

open class DockerImageRuntimeImpl(context: DockerRuntimeContext, agentApplication: DockerAgentImage, project: Project) : DockerImageRuntime(context, agentApplication, project) {
  /**
   * Kotlin evaluates arguments first, so agentApplication.deleteImage() has already started the
   * deletion by the time runStatusTransition receives its future.
   */
  override fun deleteImage(): CompletableFuture<Unit> = runStatusTransition(DockerTransitionStatus.DELETING, agentApplication.deleteImage())
  override fun push(project: Project, repositoryModel: DockerRepositoryModel): CompletableFuture<Unit> {
    // The qualified tag is read once and used in both the progress text and the success text, so
    // the two messages name the same reference the push uses.
    val repositoryConfig = DockerAgentRepositoryConfigImpl(repositoryModel)
    val qualifiedReference = repositoryConfig.qualifiedTag
    return DockerAgentProgressTaskExecutor.instance.performAsyncWithNotification(
      project,
      DockerBundle.message("DockerApplicationRuntime.progress.message.pushing", qualifiedReference),
      DockerBundle.message("DockerApplicationRuntime.progress.message.pushed.successfully", qualifiedReference)) { keeper -> agentApplication.pushImage(repositoryConfig, keeper) }
  }

  override fun toString(): String = "@" + Integer.toHexString(hashCode()) + " id: " + DockerUtil.shortedId(id) + ", [IMG]: " + imageRepoTags
}
