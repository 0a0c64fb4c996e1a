/*
 * Popup group with one toggle per sort option that reorders an image layer's files tree. The
 * toggles share mySelected, which decides the checked one; choosing a toggle stores its option and
 * hands that option's comparator to the tree.
 */
package com.intellij.docker.view.details.image.layers

import com.intellij.docker.i18n.DockerBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.ToggleAction

/**
 * Chooses the order of the files tree of an image layer: by name or by size.
 */
class DockerImageLayersSortByActionGroup(private val tree: DockerImageLayerFilesTree)
  : DefaultActionGroup(DockerBundle.message("DockerImageLayersTab.action.sort.by"), null, AllIcons.ObjectBrowser.Sorted) {

  private var mySelected: SortByOptions = SortByOptions.NAME

  init {
    isPopup = true
    SortByOptions.entries.forEach { option -> add(SortByAction(option)) }
  }

  enum class SortByOptions(val comparator: Comparator<DockerImageLayerFileNodeWrapper>) {
    /**
     * Name order ignores case, so "b" sorts between "A" and "C".
     */
    NAME(compareBy(String.CASE_INSENSITIVE_ORDER) { it.name }),
    /**
     * Largest first: a 10-byte file sorts above a 3-byte one.
     */
    SIZE(compareByDescending { it.size }),
  }

  private inner class SortByAction(private val option: SortByOptions)
    : ToggleAction(DockerBundle.message("DockerImageLayersTab.action.sort.by.${option.name.lowercase()}")) {
    override fun isSelected(e: AnActionEvent): Boolean = mySelected == option

    override fun setSelected(e: AnActionEvent, state: Boolean) {
      // Clicking the checked option again sends false; returning keeps it checked, so one option
      // stays selected.
      if (!state) return
      mySelected = option
      tree.sortModel(option.comparator)
    }

    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT
  }
}
