// Stand-in for the DevTools protocol client's script: a script a Chromium or Node VM parsed, as Debugger.scriptParsed describes it.
package org.jetbrains.wip

import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.util.Url
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.sourcemap.SourceMap

class WipScriptImpl(override val id: String, override val url: Url, override val line: Int, override val column: Int, override val endLine: Int,
                    override val type: Script.Type, override val vm: Vm, override val length: Int = -1,
                    override val hasSourceURL: Boolean = false) : UserDataHolderBase(), WipScript {
  @Volatile
  override var sourceMap: SourceMap? = null

  override fun toString(): String = "$id $url"
}
