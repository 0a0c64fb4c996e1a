package com.intellij.javascript.debugger.scripts

import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.ui.treeStructure.SimpleNode

/**
 * A node of the Scripts tab's tree over one [FileInfo]; a directory's children are made from its entries each time they are asked for.
 */
open class FileNode(val debugProcess: JavaScriptDebugProcess<*>, val fileInfo: FileInfo) : SimpleNode() {
  override fun getChildren(): Array<SimpleNode> {
    val directory = fileInfo as? ScriptDirectoryInfo ?: return NO_CHILDREN
    return directory.childNameToInfo.values.map { FileNode(debugProcess, it) }.toTypedArray()
  }

  override fun getName(): String = fileInfo.name

  override fun getEqualityObjects(): Array<Any> = arrayOf(fileInfo)

  companion object {
    private val NO_CHILDREN = arrayOf<SimpleNode>()
  }
}

/** The invisible root of the Scripts tab's tree. */
class RootScriptsNode(debugProcess: JavaScriptDebugProcess<*>, root: ScriptDirectoryInfo) : FileNode(debugProcess, root)
