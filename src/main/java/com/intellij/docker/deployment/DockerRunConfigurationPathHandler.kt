/*
 * Registers handlers that list and rewrite the host file paths a Docker run configuration refers
 * to: the main source file, secondary compose files, and bind-mount host paths. Callers read paths
 * through getPaths and pass one of them back to replacePath with its new value. Bind mounts are
 * read from both the structured volume bindings and the free-text CLI options. The companion's
 * helpers parse those options with ParametersListUtil.
 */
package com.intellij.docker.deployment

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.getSourceFile
import com.intellij.docker.setManySourceFiles
import com.intellij.docker.setSourceFile
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl
import com.intellij.docker.deploymentSource.DockerComposeDeploymentSourceType
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.util.containers.addIfNotNull
import com.intellij.util.execution.ParametersListUtil
import java.io.File

/**
 * Each implementation owns one kind of path and must accept in replacePath the strings its own
 * getPaths returned.
 */
abstract class DockerRunConfigurationPathHandler {
  abstract fun getPaths(project: Project, dockerRunConfig: DockerRunConfig): List<String>

  abstract fun replacePath(project: Project, dockerRunConfig: DockerRunConfig, oldPath: String, newPath: String)

  companion object {
    val EP_NAME = ExtensionPointName.create<DockerRunConfigurationPathHandler>("com.intellij.docker.runConfiguration.pathHandler")

    // Rewrites a host path in both the structured bindings and the CLI options, so one call covers
    // both places getPaths in BindMounts reads from.
    fun DockerDeploymentConfiguration.replaceMountedPath(oldPath: String, newPath: String) {
      volumeBindings.forEach {
        // Only exact matches are rewritten, so a binding on a subfolder of oldPath keeps its old
        // path.
        if (it.hostPath == oldPath) {
          (it as DockerVolumeBindingImpl).hostPath = newPath
        }
      }

      val newCli = arrayListOf<String>()
      var changed = false

      iterateCliVolumes { param: String, isVolume: Boolean ->
        when {
          // Only the argument right after -v or --volume is rewritten, and only when its host part
          // is exactly oldPath, e.g. "/a" matches "/a:/x" but not "/ab:/x".
          isVolume && param.startsWith("$oldPath:") -> {
            // Only the leading host part is swapped; the container side after ':' is kept.
            newCli += newPath + param.substring(oldPath.length)
            changed = true
          }
          else -> newCli += param
        }
      }

      // Options are left untouched when nothing matched, so quoting and spacing in the user's text
      // survive; rejoining quotes arguments that need it.
      if (changed) {
        runCliOptions = ParametersListUtil.join(newCli)
      }
    }

    // Passes every CLI argument to the handler, flagging those that follow -v or --volume
    fun DockerDeploymentConfiguration.iterateCliVolumes(handler: (String, Boolean) -> Unit) {
      // With no CLI options the handler is never called.
      val options = runCliOptions ?: return
      var hasVolumes = false
      ParametersListUtil.parse(options).forEach {
        handler(it, hasVolumes)
        // The flag is set after the call, so it marks the next argument: "-v", "/a:/x" yields
        // ("-v", false) then ("/a:/x", true). "--volume=/a:/x" is one argument, so it is never
        // flagged.
        hasVolumes = it == "-v" || it == "--volume"
      }
    }

    // A null path gives null instead of a file.
    private fun Project.findDockerFile(path: String?): File? = path?.let { getSourceFile(this, it) }
  }

  internal class MainSourceFile : DockerRunConfigurationPathHandler() {
    /**
     * Returns at most one path, and none when the source file can't be resolved.
     */
    override fun getPaths(project: Project, dockerRunConfig: DockerRunConfig): List<String> =
      listOfNotNull(project.findDockerFile(dockerRunConfig.deployment.sourceFilePath)?.absolutePath)

    override fun replacePath(project: Project, dockerRunConfig: DockerRunConfig, oldPath: String, newPath: String) {
      // A blank new path is ignored. Otherwise the configuration is renamed when a name can be
      // suggested for the new source.
      if (newPath.isNotBlank()) {
        setSourceFile(project, dockerRunConfig.deployment, File(newPath))
        val name =
          DockerComposeDeploymentSourceType.getInstance().suggestConfigurationName(dockerRunConfig.deployment)
        if (name != null) {
          dockerRunConfig.runConfiguration.name = name
        }
      }
    }
  }

  internal class SecondaryComposeFiles : DockerRunConfigurationPathHandler() {
    override fun getPaths(project: Project, dockerRunConfig: DockerRunConfig): List<String> =
      dockerRunConfig.deployment.secondarySourceFiles.mapNotNull { project.findDockerFile(it)?.absolutePath }

    override fun replacePath(project: Project, dockerRunConfig: DockerRunConfig, oldPath: String, newPath: String) {
      if (newPath.isBlank()) return

      val deployment = dockerRunConfig.deployment
      val newFilesList = mutableListOf<File>()

      // The whole list is rebuilt with the main source file first, so the main file is kept when
      // the secondaries are set again.
      newFilesList.addIfNotNull(getSourceFile(project, deployment))
      newFilesList.addAll(deployment.secondarySourceFiles.mapNotNull { file ->
        when {
          // Every entry equal to oldPath is swapped. Other entries are resolved again, and those
          // that don't resolve are dropped.
          file == oldPath -> File(newPath)
          else -> getSourceFile(project, file)
        }
      })

      setManySourceFiles(project, deployment, newFilesList)
    }
  }

  internal class BindMounts : DockerRunConfigurationPathHandler() {
    override fun getPaths(project: Project, dockerRunConfig: DockerRunConfig): List<String> {
      return mutableListOf<String>().apply {
        // Null host paths are skipped, but duplicates between bindings and CLI options are kept.
        addAll(dockerRunConfig.deployment.volumeBindings.mapNotNull { it.hostPath })
        dockerRunConfig.deployment.iterateCliVolumes { param, isVolume ->
          if (isVolume && param.contains(":")) {
            // Keeps the text before the first colon, e.g. "/data:/var/lib" gives "/data".
            addIfNotNull(param.substringBefore(":"))
          }
        }
      }
    }

    override fun replacePath(project: Project, dockerRunConfig: DockerRunConfig, oldPath: String, newPath: String) {
      if (newPath.isNotEmpty()) {
        dockerRunConfig.deployment.replaceMountedPath(oldPath, newPath)
      }
    }
  }
}
