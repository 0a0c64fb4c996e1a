/*
 * Base for image nodes in the Docker tree. It wraps the current agent image and exposes that
 * image's id, model and tags. Assigning a new agent image through the setter also rebuilds the
 * cached status. Deleting and pushing are left to subclasses, and each returns a future.
 */
package com.intellij.docker.runtimes

import com.github.dockerjava.api.model.Image
import com.intellij.docker.DockerIcons
import com.intellij.docker.DockerStatus
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.progress.DockerProgressDetailsFormat
import com.intellij.docker.agent.util.DockerUtil
import com.intellij.docker.registry.DockerRepositoryModel
import com.intellij.docker.view.details.image.DockerImageDetailsProvider
import com.intellij.openapi.project.Project
import java.util.concurrent.CompletableFuture

abstract class DockerImageRuntime(
  context: DockerRuntimeContext,
  agentImage: DockerAgentImage,
  project: Project
) : DockerPhysicalRuntime<DockerAgentImage>(context, project) {

  override val id: String
    get() = agentApplication.imageId

  @Volatile
  override var agentApplication: DockerAgentImage = agentImage
    set(value) {
      // Rebuilds the cached status whenever a new agent image is assigned, so doGetStatus only
      // returns a stored value.
      myStatus = value.createStatus()
      field = value
    }

  @Volatile private var myStatus = agentImage.createStatus()

  companion object {
    // Joins the image's age and virtual size with " / ", skipping either one when it is null. For
    // example, if created is null, only the size remains. Age is the current time in seconds minus
    // the creation time.
    private fun DockerAgentImage.createStatus() = DockerStatus.create(DockerIcons.SingleImage) {
      listOfNotNull(
        image.created?.let { DockerUtil.formatDuration(System.currentTimeMillis() / 1000 - it) },
        image.virtualSize?.let { DockerProgressDetailsFormat.humanSizeBytes(it) }
      ).joinToString(" / ") { it }
    }
  }

  final override fun doGetStatus(): DockerStatus {
    return myStatus
  }

  val image: Image
    get() {
      return agentApplication.image
    }

  val imageRepoTags: Set<String>
    get() {
      // Copying into a set collapses any duplicate tags.
      return agentApplication.imageRepoTags.toSet()
    }

  override val detailsProvider: DockerRuntimeDetailsProvider = DockerImageDetailsProvider(this)

  abstract fun deleteImage(): CompletableFuture<Unit>
  abstract fun push(project: Project, repositoryModel: DockerRepositoryModel): CompletableFuture<Unit>
}
