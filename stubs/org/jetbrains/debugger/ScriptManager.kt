// Stand-in for the script debugger's ScriptManager: the scripts a VM loaded and their sources.
package org.jetbrains.debugger

import com.intellij.util.Url
import org.jetbrains.concurrency.Promise

interface ScriptManager {
  fun getSource(script: Script): Promise<String>

  fun hasSource(script: Script): Boolean

  fun containsScript(script: Script): Boolean

  /** Calls the function for each script until it returns false. */
  fun forEachScript(scriptProcessor: (Script) -> Boolean)

  fun getScript(function: org.jetbrains.debugger.values.FunctionValue): Promise<Script>

  fun getScript(frame: CallFrame): Script?

  fun findScriptByUrl(rawUrl: String): Script?

  fun findScriptByUrl(url: Url): Script?

  fun findScriptById(id: String): Script?
}
