/*
 * Supplies the scripts tree's root node, created lazily once from the SourceTabManager's debug
 * process and root.
 */
package com.intellij.javascript.debugger.scripts

import com.intellij.ui.treeStructure.SimpleTreeStructure

class SourcesTreeStructure(private val sourceTabManager: SourceTabManager) : SimpleTreeStructure() {
  private val rootNode: RootScriptsNode by lazy {
    RootScriptsNode(sourceTabManager.debugProcess, sourceTabManager.root)
  }

  override fun getRootElement() = rootNode
}
