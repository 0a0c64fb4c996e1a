/*
 * Holds the script tree for one debug process and keeps it in step with the scripts the VM loads
 * and unloads. Each script is filed under a parent picked from its URL: URLs with no scheme that
 * are not local, "vm" URLs and special URLs go under named group nodes below the root, while
 * webpack and all other URLs go directly under the root. Every change requests a delayed tree
 * refresh through the alarm that setTreeModel installs; changes made before that call do not
 * request one.
 */
package com.intellij.javascript.debugger.scripts

import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.debugger.hasWebpackScheme
import com.intellij.javascript.debugger.isEvaluatedOneLineScript
import com.intellij.javascript.debugger.nodejs.NodeDebugConnector
import com.intellij.ui.tree.StructureTreeModel
import com.intellij.util.PlatformIcons
import com.intellij.util.SingleAlarm
import com.intellij.util.Url
import com.intellij.util.Urls
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.isSpecial

class SourceTabManager(val debugProcess: JavaScriptDebugProcess<*>) {
  val root = ScriptDirectoryInfo("<root>", Urls.newUnparsable(""))

  /**
   * Written by setTreeModel and read by the add and remove paths, which may run on other threads.
   */
  @Volatile private var updateScriptsAlarm: SingleAlarm? = null

  fun addScript(script: Script) {
    if (NodeDebugConnector.isDebugConnectorFile(script.url)) {
      return
    }

    // With a source map, the script is listed under each original source instead of its own URL.
    if (script.sourceMap == null) {
      doAddScript(script, script.url)
    }
    else {
      for (source in script.sourceMap!!.sources) {
        doAddScript(script, source)
      }
    }

    updateScriptsAlarm?.cancelAndRequest()
  }

  private fun doAddScript(script: Script, url: Url) {
    suggestRootNode(script, url).addChild(script, url)
  }

  private fun suggestRootNode(script: Script, url: Url): ScriptDirectoryInfo {
    val rootName: String
    var icon = PlatformIcons.FOLDER_ICON
    // Weight starts at 5, is lowered to 4 for evaluated code and raised to 6 for libraries, and is
    // handed to the group node.
    var weight = 5
    if (url.scheme == null && !url.isInLocalFileSystem) {
      rootName = JSDebuggerBundle.message("js.scripts.nodes.root.no")
    }
    else if ("vm" == url.scheme) {
      rootName = JSDebuggerBundle.message("js.scripts.nodes.root.evaluated")
      weight--
    }
    else if (hasWebpackScheme(url)) {
      return root
    }
    else if (isSpecial(url)) {
      rootName = JSDebuggerBundle.message("js.scripts.nodes.root.lib")
      icon = PlatformIcons.LIBRARY_ICON
      weight++
    }
    else {
      return root
    }

    var child: ScriptDirectoryInfo? = root.childNameToInfo.get(rootName) as? ScriptDirectoryInfo
    if (child == null) {
      child = RootsDirectoryInfo(rootName, Urls.newUnparsable(rootName), icon, debugProcess, weight)
      root.childNameToInfo.put(rootName, child)
    }
    return child
  }

  fun removeScript(script: Script) {
    if (isEvaluatedOneLineScript(script)) {
      return
    }

    // Removal tries both the source map sources and the script's own URL, since adding used one or
    // the other.
    script.sourceMap?.sources?.forEach { doRemoveScript(script, it) }
    doRemoveScript(script, script.url)

    updateScriptsAlarm?.cancelAndRequest()
  }

  private fun doRemoveScript(script: Script, url: Url) {
    val directory = suggestRootNode(script, url)
    directory.removeChild(script, url)
    // An emptied group node is dropped; the root itself is always kept.
    if (directory !== root && !directory.hasChildren()) {
      //noinspection SlowAbstractMethod
      root.childNameToInfo.remove(directory.name)
    }
  }

  fun setTreeModel(treeModel: StructureTreeModel<*>, treeStructure: SourcesTreeStructure) {
    // Bursts of changes inside 500 ms lead to one cache clear and one async tree invalidation.
    updateScriptsAlarm = SingleAlarm.pooledThreadSingleAlarm(500, treeModel) {
      treeStructure.clearCaches()
      treeModel.invalidateAsync()
    }
    updateScriptsAlarm?.cancelAndRequest()
  }

  fun clear() {
    root.childNameToInfo.clear()
    updateScriptsAlarm?.cancelAndRequest()
  }
}
