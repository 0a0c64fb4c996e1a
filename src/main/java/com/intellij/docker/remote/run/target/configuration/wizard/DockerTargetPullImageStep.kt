/*
 * Provides the pull step of the wizard. Once Docker connects, it completes the configured tag and
 * pulls the image through PullImageOperation, printing output to the terminal pipe. On success it
 * writes back the reference that describes the actual image. Whether a further step follows
 * depends on languageConfigForIntrospection and isCustomToolConfiguration.
 */
package com.intellij.docker.remote.run.target.configuration.wizard

import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.DockerRepoTag
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.remote.run.target.prepare.PullImageOperation
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime

class DockerTargetPullImageStep(model: DockerTargetWizardModel) : DockerTargetTerminalStepBase(model) {
  override fun getStepId(): Any = ID

  override fun getPreviousStepId(): Any = DockerTargetMainStep.ID

  override fun getNextStepId(): Any? {
    // Without a language config there is nothing to introspect, so the pull is the final step.
    model.languageConfigForIntrospection ?: return null

    return if (model.isCustomToolConfiguration) {
      DockerConfigureCustomToolStep.ID
    }
    else {
      DockerConfigureLanguageStep.ID
    }
  }

  override fun _init() {
    super._init()

    val actionTitle = DockerBundle.message("DockerTargetPullImageStep.description")
    stepDescription = formatStepLabel(stepIndex = 2, stepCount = 3, actionTitle)
  }

  override fun onDockerConnected(docker: RemoteDockerRuntime) {
    val imageToPull = model.subject.values.pullImageConfig
    // A null tag is parsed as an empty string.
    val dockerRepoTag = DockerRepoTag.fromString(imageToPull.tagToPull.orEmpty())

    // When hasCustomTag is false, the stored tag is replaced by its fully qualified reference
    // before pulling.
    if (!dockerRepoTag.hasCustomTag()) {
      val imageNameWithTag = dockerRepoTag.getFullyQualifiedReference()
      imageToPull.tagToPull = imageNameWithTag
    }

    val pullImageOperation = PullImageOperation(docker, imageToPull.tagToPull.orEmpty(), pipe.asTtySink())

    val imageFuture = pullImageOperation.perform(model.languageConfigForIntrospection)
    // Only a successful pull reaches terminalFinished here. A failed future never calls it.
    imageFuture.thenApply { actualImage ->
      terminalFinished(actualImage)
    }
  }

  override fun terminalFinished(actualImage: DockerAgentImage?) {
    super.terminalFinished(actualImage)

    // A null image leaves the stored tag unchanged.
    if (actualImage == null) return

    val imageToPull = model.subject.values.pullImageConfig
    if (!actualImage.isDescribedByRef(imageToPull.tagToPull.orEmpty())) {
      val previousTag = imageToPull.tagToPull
      // If the actual image has no describing ref, the tag becomes an empty string.
      imageToPull.tagToPull = actualImage.getDescribingRef() ?: ""

      // reset the displayName if it is a default displayName
      if (model.subject.displayName == previousTag) {
        // The display name is flagged for reset only if it still equals the old tag, so a name the
        // user changed is left alone.
        model.needsResetDisplayName = true
      }
    }
  }

  companion object {
    @JvmStatic
    val ID: Any = DockerTargetPullImageStep::class
  }
}
