/*
 * Shows a dialog where the user picks a collection file and, optionally, an environment file,
 * checks them, and on OK passes them to the project's ConvertPostmanCollectionService.
 * createCenterPanel builds the two browse fields and the checkbox and preselects paths from a list
 * of candidate files. The lateinit fields are assigned only there, so doValidate and doOKAction
 * depend on the panel already existing. findMostSuitableEnv reads the collection field, so it must
 * run after that field's selection is set.
 */
package com.intellij.httpClient.postman.converter

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.postman.converter.action.ConvertPostmanCollectionService
import com.intellij.openapi.components.service
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.layout.selected

import javax.swing.JButton
import javax.swing.JComponent

class PostmanConvertDialog(
  val project: Project,
  projectPostmanFiles: List<PostmanFile>,
  val collectionVirtualFile: VirtualFile? = null,
) : DialogWrapper(project) {

  lateinit var postmanFilePathField: HttpClientPostmanComponentBrowseButton
  lateinit var postmanEnvFilePathField: HttpClientPostmanComponentBrowseButton
  lateinit var envCheckbox: Cell<JBCheckBox>

  /**
   * When no project files are passed in, the list falls back to one entry built from the project
   * file and base path. If either is null, the list is empty, and both history lists end up empty
   * too.
   */
  private val possibleCollectionFiles = projectPostmanFiles.ifEmpty {
    val rootDir = project.getProjectFile()
    val view = project.getBasePath()
    if (rootDir != null && view != null) {
      listOf(PostmanFile(rootDir, view, project))
    }
    else {
      listOf()
    }
  }

  init {
    setOKButtonText(RestClientBundle.message("http.client.postman.converter.convert.dialog.button.text"))
    title = RestClientBundle.message("http.client.postman.converter.convert.dialog.title")
    // DialogWrapper.init() builds the UI through createCenterPanel, so the lateinit fields can be
    // read only after this call.
    super.init()
  }

  override fun doOKAction() {
    // The environment file counts only while the checkbox is ticked; an unticked box sends null
    // even if a path is filled in.
    val postmanEnvFile = if (envCheckbox.component.isSelected) {
      postmanEnvFilePathField.selectedPath?.virtualFile
    } else null
    val postmanCollection = postmanFilePathField.selectedPath?.virtualFile
    // With no collection selected, nothing is converted, but the dialog still closes.
    if (postmanCollection != null) {
      project
        .service<ConvertPostmanCollectionService>()
        .convert(postmanCollection, postmanEnvFile)
    }
    super.doOKAction()
  }

  override fun createCenterPanel(): JComponent {
    val panel = panel {
      row {
        val text = RestClientBundle.message("http.client.postman.converter.convert.dialog.label.text")
        label(text)
      }
      row {
        // The collection chooser accepts both files and folders, while the environment chooser
        // below accepts files only.
        val descriptor = FileChooserDescriptor(true, true, false, false, false, false)
        postmanFilePathField = HttpClientPostmanComponentBrowseButton(project, descriptor)
        val history = possibleCollectionFiles.filter { hasPostmanCollectionSuffix(it.virtualFile.name) }
        // An explicitly passed collection file takes priority; otherwise the first history entry
        // is preselected, and an empty history leaves the field blank.
        collectionVirtualFile?.let {
          postmanFilePathField.selectedPath = PostmanFile(
            it,
            it.path.toView(project.basePath),
            project
          )
        } ?:
        history.firstOrNull()?.let {
          postmanFilePathField.selectedPath = it
        }
        postmanFilePathField.history = history
        cell(postmanFilePathField).align(Align.FILL)
      }

      row {
        envCheckbox = checkBox(RestClientBundle.message("http.client.postman.converter.convert.dialog.checkbox.text"))
      }
      // This row is enabled only while the checkbox above is selected.
      row {
        val descriptor = FileChooserDescriptor(true, false, false, false, false, false)
        postmanEnvFilePathField = HttpClientPostmanComponentBrowseButton(project, descriptor)
        val history = possibleCollectionFiles.filter { hasPostmanEnvironmentSuffix(it.virtualFile.name) }
        // This must follow the collection field's setup above, because the fallback inside reads
        // that field's current selection.
        findMostSuitableEnv(collectionVirtualFile, history)?.let {
          postmanEnvFilePathField.selectedPath = it
        }
        postmanEnvFilePathField.history = history
        cell(postmanEnvFilePathField).align(Align.FILL)
      }.enabledIf(envCheckbox.component.selected)
    }

    return panel
      .withPreferredWidth(600)
      .withMinimumWidth(20)
  }

  /**
   * Search order: an environment whose name starts with the collection name cut at
   * ".postman_collection" (for example, "api.postman_collection.json" gives "api", which matches
   * "api.postman_environment.json"); then one in the same folder as the selected collection; then
   * the first history entry. Returns null when the history is empty.
   */
  private fun findMostSuitableEnv(collectionVirtualFile: VirtualFile?, history: List<PostmanFile>): PostmanFile? {
    return collectionVirtualFile?.let {
      val collectionFileName = it.name.substringBefore(".postman_collection")
      val collectionFileEnv = history.find {
        it.virtualFile.name.startsWith(collectionFileName)
      }
      collectionFileEnv
    }
      ?: postmanFilePathField.selectedPath?.let {
        val parent = it.virtualFile.parent
        val parentEnv = history.find {
          it.virtualFile.parent == parent
        }
        parentEnv
      }
      ?: history.firstOrNull()
  }

  override fun doValidate(): ValidationInfo? {
    // An empty collection path is not flagged, so OK stays usable and doOKAction skips the
    // conversion.
    val postmanFile = postmanFilePathField.selectedPath?.virtualFile ?: return null

    if (!isPostmanFile(project, postmanFile)) {
      return ValidationInfo(RestClientBundle.message(
        "http.client.postman.converter.convert.dialog.validation.error.invalid.collection.file.text",
        postmanFile
      ))
    }

    // The environment file is checked only when the box is ticked, and an empty environment path
    // passes.
    if (envCheckbox.component.isSelected) {
      val postmanEnvFile = postmanEnvFilePathField.selectedPath?.virtualFile
      if (postmanEnvFile != null && !isPostmanEnvironmentFile(project, postmanEnvFile)) {
        return ValidationInfo(RestClientBundle.message(
          "http.client.postman.converter.convert.dialog.validation.error.invalid.environment.file.text",
          postmanEnvFile
        ))
      }
    }

    return super.doValidate()
  }

  override fun getHelpId(): String {
    return "https://plugins.jetbrains.com/plugin/22438-import-from-postman-collections/getting-started#exporting-collections-from-postman"
  }

  override fun setHelpTooltip(helpButton: JButton) {
    helpButton.setToolTipText(RestClientBundle.message("http.client.postman.converter.dialog.help.tooltip"))
  }

}
