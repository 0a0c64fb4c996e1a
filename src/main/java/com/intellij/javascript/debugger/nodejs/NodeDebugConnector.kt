package com.intellij.javascript.debugger.nodejs

import com.intellij.util.Url

/** The script that the IDE preloads into a Node.js process it debugs (`--require`), to connect the process's children. */
object NodeDebugConnector {
  const val FILE_NAME: String = "debugConnector.js"

  /** Whether the VM script is this connector, which the Scripts tab does not list. */
  @JvmStatic
  fun isDebugConnectorFile(url: Url): Boolean = url.path.substringAfterLast('/') == FILE_NAME
}
