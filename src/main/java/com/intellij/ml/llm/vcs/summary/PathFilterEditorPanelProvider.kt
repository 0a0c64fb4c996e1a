/*
 * Shows an info banner above the generated commit summary editor, a LightVirtualFile named
 * UpdateCommitSummary.name, until the project's filters are marked initialized. The banner lists
 * the saved paths and has an action label that opens a structure filter popup. The first change
 * made in that popup marks the filters initialized and queues an UpdateCommitSummary task for the
 * commit range stored on the editor. The popup, the banner's label and the popup's data provider
 * all share the same hyperlinkLabel reference.
 */
package com.intellij.ml.llm.vcs.summary

import com.intellij.ide.DataManager
import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.vcs.summary.GenerateCommitSummary.Companion.getRootSet
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile
import com.intellij.ui.EditorNotificationPanel
import com.intellij.ui.EditorNotificationProvider
import com.intellij.vcs.log.VcsLogFilterCollection
import com.intellij.vcs.log.VcsLogRangeFilter
import com.intellij.vcs.log.impl.HashImpl
import com.intellij.vcs.log.ui.filter.StructureFilterPopupComponent
import com.intellij.vcs.log.ui.filter.VcsLogClassicFilterUi
import git4idea.update.HashRange
import java.util.concurrent.atomic.AtomicBoolean
import java.util.function.Function
import javax.swing.JComponent

class PathFilterEditorPanelProvider : EditorNotificationProvider, DumbAware {
  override fun collectNotificationData(project: Project, file: VirtualFile): Function<in FileEditor, out JComponent?>? {
    // No banner is offered for a disposed project, for any other file, or once the filters have
    // been initialized.
    if (project.isDisposed || file !is LightVirtualFile ||
        file.name != UpdateCommitSummary.name ||
        GenerateCommitSummary.isFiltersInitialized(project)) {
      return null
    }

    val roots = project.getRootSet()

    // Assigned only when the panel is built below, and read by the popup's getTargetComponent and
    // by the data provider, so the popup can only be shown after the panel exists.
    lateinit var hyperlinkLabel: JComponent
    val serviceClass = GenerateCommitsSummaryLogProperties::class.java
    val logUiProperties = project.getService(serviceClass)
                          ?: throw IllegalStateException("Cannot find service ${serviceClass.name} in $project (classloader=${serviceClass.classLoader})")
    val structureFilterModel = VcsLogClassicFilterUi.FileFilterModel(roots, logUiProperties, null)
    val popup = object : GenerateCommitSummaryStructureFilter(logUiProperties, structureFilterModel, roots) {
      override fun getTargetComponent(): JComponent {
        return hyperlinkLabel
      }
    }
    popup.initUi()

    // Without saved paths there is no banner text, so no banner is offered.
    val text = getPaths(project, ", ") ?: return null
    val tooltip = getPaths(project, "\n") ?: return null


    // Makes sure the change listener is installed only once, even if the function runs for several
    // editors.
    val changeListenerInstalled = AtomicBoolean(false)
    return Function<FileEditor, JComponent> { fileEditor ->
      if (changeListenerInstalled.compareAndSet(false, true)) popup.installChangeListener {
        GenerateCommitSummary.markFiltersInitialized(project)
        // Relies on the editor carrying REPOSITORY and FILTER_COLLECTION user data, and a range
        // filter whose first range is a RefRange; if any of these is missing, the !! operators
        // throw.
        val repository = fileEditor!!.getUserData(GenerateCommitSummary.REPOSITORY)!!
        val sourceEditor = (fileEditor as TextEditor).getUserData(GenerateCommitSummary.FILTER_COLLECTION)!!
        val vcsLogRangeFilter: VcsLogRangeFilter = sourceEditor.get(VcsLogFilterCollection.RANGE_FILTER)!!
        val refRange: VcsLogRangeFilter.RefRange = vcsLogRangeFilter.ranges.first() as VcsLogRangeFilter.RefRange
        // The range's exclusive ref becomes the start of the HashRange and its inclusive ref
        // becomes the end.
        val commitBefore = HashImpl.build(refRange.exclusiveRef)
        val commitAfter = HashImpl.build(refRange.inclusiveRef)
        val hashRange = HashRange(commitBefore, commitAfter)
        val backgroundable = UpdateCommitSummary(project, repository, hashRange).createTask()
        backgroundable?.queue()
      }

      val panel = EditorNotificationPanel(fileEditor, EditorNotificationPanel.Status.Info).apply {
        setText(LLMBundle.message("action.ai.generated.summary.paths.text", text))
        toolTipText = LLMBundle.message("action.ai.generated.summary.paths.tooltip", tooltip)
        hyperlinkLabel = createActionLabel(LLMBundle.message("action.ai.generated.summary.paths.action.label")) {
          popup.putClientProperty(ActionUtil.ALLOW_ACTION_PERFORM_WHEN_HIDDEN, true)
          // Registered again on each click, so the popup always resolves the project and this
          // label as its context component.
          registerDataProvider(project, popup, hyperlinkLabel)
          popup.showPopupMenu()
        }
      }
      return@Function panel
    }
  }

  private fun getPaths(project: Project, sep: String): String? {
    // Each saved path is turned into display text relative to the project's roots and joined with
    // the separator: ", " for the banner text and newlines for the tooltip. Returns null when no
    // paths are saved.
    return GenerateCommitSummary.getSavedPaths(project)?.joinToString(separator = sep) { path ->
      StructureFilterPopupComponent.path2Text(path, false, project.getRootSet())
    }
  }

  private fun registerDataProvider(project: Project, popup: GenerateCommitSummaryStructureFilter, hyperlinkLabel: JComponent) {
    // Removing the previous provider first means registering again replaces it instead of adding a
    // second one.
    DataManager.removeDataProvider(popup)
    DataManager.registerDataProvider(popup) { key: String ->
      return@registerDataProvider if (key == PlatformDataKeys.PROJECT.name)
        project
      else if (key == PlatformDataKeys.CONTEXT_COMPONENT.name)
        hyperlinkLabel
      else null
    }
  }
}
