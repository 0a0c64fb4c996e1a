// Stand-in for the DevTools protocol client's script manager: the scripts a Chromium or Node VM parsed and their sources.
package org.jetbrains.wip

import com.google.gson.JsonObject
import com.intellij.util.Url
import com.intellij.util.Urls
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.CallFrame
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.ScriptManager
import org.jetbrains.debugger.values.FunctionValue
import java.util.concurrent.ConcurrentHashMap

class WipScriptManagerImpl(private val vm: NodeWipVmImpl) : ScriptManager {
  private val scripts = ConcurrentHashMap<String, WipScriptImpl>()

  internal fun scriptParsed(params: JsonObject): WipScriptImpl {
    val rawUrl = params["url"].asString
    // Node's own modules are "node:..." URLs; scripts without a URL come from evaluations.
    val type = if (rawUrl.startsWith("node:")) Script.Type.NATIVE else Script.Type.NORMAL
    val url = (if (rawUrl.isEmpty()) null else Urls.parseEncoded(rawUrl)) ?: Urls.newUnparsable(rawUrl)
    val script = WipScriptImpl(params["scriptId"].asString, url, params["startLine"].asInt, params["startColumn"].asInt,
                               params["endLine"].asInt, type, vm, params["length"]?.asInt ?: -1, params["hasSourceURL"]?.asBoolean ?: false)
    scripts[script.id] = script
    return script
  }

  internal fun clear() {
    scripts.clear()
  }

  override fun getSource(script: Script): Promise<String> {
    val params = JsonObject()
    params.addProperty("scriptId", (script as WipScript).id)
    return vm.send("Debugger.getScriptSource", params).then { it["scriptSource"].asString }
  }

  /**
   * This is always true in this stub, even for a script that the manager no longer holds.
   */
  override fun hasSource(script: Script): Boolean = true

  override fun containsScript(script: Script): Boolean = scripts[(script as? WipScript)?.id] === script

  override fun forEachScript(scriptProcessor: (Script) -> Boolean) {
    for (script in scripts.values) {
      if (!scriptProcessor(script)) return
    }
  }

  override fun getScript(function: FunctionValue): Promise<Script> = Promises.rejectedPromise("The script of a function value is not known")

  override fun getScript(frame: CallFrame): Script? = (frame as? WipCallFrameImpl)?.script

  override fun findScriptByUrl(rawUrl: String): Script? = scripts.values.firstOrNull { it.url.toExternalForm() == rawUrl }

  override fun findScriptByUrl(url: Url): Script? = scripts.values.firstOrNull { it.url == url }

  override fun findScriptById(id: String): Script? = scripts[id]
}
