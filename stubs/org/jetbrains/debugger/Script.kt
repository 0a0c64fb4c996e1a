// Stand-in for the script debugger's Script: a script the VM loaded, with its URL, position and source map.
package org.jetbrains.debugger

import com.intellij.openapi.util.UserDataHolderEx
import com.intellij.util.Url
import org.jetbrains.debugger.sourcemap.SourceMap

interface Script : UserDataHolderEx {
  enum class Type {
    /** A native, internal JavaScript VM script */
    NATIVE,
    /** A script supplied by an extension */
    EXTENSION,
    /** A normal user script */
    NORMAL
  }

  val type: Type

  var sourceMap: SourceMap?

  val url: Url

  val functionName: String?
    get() = null

  val line: Int

  val column: Int

  val endLine: Int

  val length: Int
    get() = -1

  val hasSourceURL: Boolean
    get() = false

  val vm: Vm
}
