/*
 * Presents one fixed-version downloadable Node.js interpreter as its own interpreter type. The
 * interpreter list always holds that single instance, lookup by reference name matches only its
 * presentable name, and the add dialog simply returns it. The type counts as active only while the
 * local interpreter manager reports no valid interpreters.
 */
package com.intellij.javascript.nodejs.interpreter.download

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterType
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterManager
import com.intellij.openapi.project.Project

class NodeDownloadableInterpreterType : @Suppress("LeakingThis") NodeJsInterpreterType<NodeJsDownloadableInterpreter>() {
  companion object {
    private const val LATEST_LTS = "18.15.0"
    @JvmStatic
    val instance: NodeDownloadableInterpreterType = NodeDownloadableInterpreterType()
  }

  private val myInterpreterToDownload = NodeJsDownloadableInterpreter(LATEST_LTS)
  override fun getName(): String = "download"
  override fun isAvailable(): Boolean = true
  override fun getInterpreters(): List<NodeJsDownloadableInterpreter> = listOf(myInterpreterToDownload)
  override fun findByReferenceName(referenceName: String): NodeJsDownloadableInterpreter? {
    return if (referenceName == this.myInterpreterToDownload.presentableName) myInterpreterToDownload else null
  }

  /**
   * The list is fixed, so any interpreters passed in are discarded.
   */
  override fun setInterpreters(interpreters: MutableList<out NodeJsDownloadableInterpreter>) = Unit
  override fun showAddDialog(project: Project): NodeJsDownloadableInterpreter = myInterpreterToDownload

  /**
   * Empty once a valid local interpreter exists, which hides the download option.
   */
  val interpretersIfActive: List<NodeJsDownloadableInterpreter>
    get() = if (isActive) interpreters else emptyList()

  val isActive: Boolean
    get() = !NodeJsLocalInterpreterManager.getInstance().hasValidInterpreters()
}
