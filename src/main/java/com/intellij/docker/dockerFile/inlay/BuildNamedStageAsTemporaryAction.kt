/*
 * An editor action for one named stage. Its menu text is set once, at construction, from a bundle
 * message that includes the Docker server's name. The customize override forwards each run
 * configuration wrapper it receives, together with the image and stage names kept from the
 * constructor.
 */
package com.intellij.docker.dockerFile.inlay

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerRunConfigurationCreator
import com.intellij.docker.FireAsTemporaryRunConfigAction
import com.intellij.docker.deployment.DockerRunConfig
import com.intellij.docker.deploymentSource.DockerFileDeploymentSourceType
import com.intellij.docker.i18n.DockerBundle
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.remoteServer.configuration.RemoteServer

/**
 * Builds the Dockerfile up to the stage [declaredName] on [docker], through a temporary run configuration set up by
 * defaultConfigCustomisation.
 */
internal class BuildNamedStageAsTemporaryAction(private val imageName: String,
                                                private val declaredName: String,
                                                helper: DockerRunConfigurationCreator,
                                                sourceFile: VirtualFile,
                                                docker: RemoteServer<DockerCloudConfiguration>) :
  FireAsTemporaryRunConfigAction(helper, sourceFile, DockerFileDeploymentSourceType.getInstance(), docker) {

  init {
    // messagePointer resolves the text lazily, and the server's name is the message's only
    // argument.
    templatePresentation.setText(DockerBundle.messagePointer("DockerFileRunLineMarkerProvider.BuildAsTemporaryRunConfig.text", docker.name))
  }

  override fun customize(runConfigWrapper: DockerRunConfig.Wrapper?) {
    // The nullable wrapper is passed on unchecked. sourceFile and project here are the base
    // class's members, since the constructor's sourceFile is not a property of this class.
    defaultConfigCustomisation(runConfigWrapper, imageName, declaredName, sourceFile, project)
  }
}
