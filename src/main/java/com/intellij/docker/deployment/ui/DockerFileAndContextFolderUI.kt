package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.getSourceFile
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.util.io.FileUtil
import com.intellij.ui.DocumentAdapter
import java.io.File
import javax.swing.event.DocumentEvent

/**
 * The Dockerfile and the context folder of a build. The context folder defaults to the Dockerfile's folder; while the
 * field shows that default, it follows the Dockerfile.
 */
class DockerFileAndContextFolderUI(project: Project) {
  val sourcePathCombo = DockerDeploymentSourcePathCombo()
  val contextFolderField = ContextFolderField(project)

  /** Told of the context folder each time the field changes to one. */
  var contextFolderListener: ((File) -> Unit)? = null

  init {
    sourcePathCombo.textField.document.addDocumentListener(object : DocumentAdapter() {
      override fun textChanged(e: DocumentEvent) {
        contextFolderField.dockerFileChanged(sourcePathCombo.valueToApply)
      }
    })
    contextFolderField.textField.document.addDocumentListener(object : DocumentAdapter() {
      override fun textChanged(e: DocumentEvent) {
        contextFolderField.text.takeIf { it.isNotBlank() }?.let { contextFolderListener?.invoke(File(it)) }
      }
    })
  }

  class ContextFolderField(private val project: Project) : TextFieldWithBrowseButton() {
    private var dockerFile: String? = null

    /** Null while the field is blank or shows the default folder, so the build takes the Dockerfile's folder. */
    val valueToApply: String?
      get() = text.trim().takeUnless { it.isEmpty() || isDefaultFolder(project, dockerFile, it) }

    fun resetUiFrom(model: DockerDeploymentConfiguration) = resetUiFrom(model.sourceFilePath, model.contextFolderPath)

    fun resetUiFrom(dockerFile: String?, contextFolder: String?) {
      this.dockerFile = dockerFile
      text = contextFolder?.takeIf { it.isNotBlank() } ?: defaultFolder(project, dockerFile).orEmpty()
    }

    fun applyUiTo(model: DockerDeploymentConfiguration) {
      model.contextFolderPath = valueToApply
    }

    internal fun dockerFileChanged(newDockerFile: String?) {
      val showsDefault = valueToApply == null
      dockerFile = newDockerFile
      if (showsDefault) text = defaultFolder(project, newDockerFile).orEmpty()
    }

    companion object {
      fun hasDefaultValue(project: Project, model: DockerDeploymentConfiguration): Boolean {
        val contextFolder = model.contextFolderPath
        return contextFolder.isNullOrBlank() || isDefaultFolder(project, model.sourceFilePath, contextFolder)
      }

      private fun defaultFolder(project: Project, dockerFile: String?): String? =
        dockerFile?.let { getSourceFile(project, it) }?.parent

      private fun isDefaultFolder(project: Project, dockerFile: String?, folder: String): Boolean {
        val default = defaultFolder(project, dockerFile) ?: return false
        return getSourceFile(project, folder)?.let { FileUtil.pathsEqual(it.path, default) } ?: false
      }
    }
  }
}
