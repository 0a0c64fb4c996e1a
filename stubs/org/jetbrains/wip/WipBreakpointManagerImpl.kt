// Stand-in for the DevTools protocol client's breakpoint manager: sets and removes breakpoints of a Chromium or Node VM.
package org.jetbrains.wip

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.intellij.util.Url
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.Breakpoint
import org.jetbrains.debugger.BreakpointManager
import org.jetbrains.debugger.BreakpointTarget
import org.jetbrains.debugger.ExceptionCatchMode
import org.jetbrains.debugger.Location
import org.jetbrains.debugger.ScriptRegExpBreakpointTarget
import org.jetbrains.debugger.SuspendContext
import java.util.concurrent.CopyOnWriteArrayList

class WipBreakpointManagerImpl(private val vm: NodeWipVmImpl) : BreakpointManager {
  private val list = CopyOnWriteArrayList<WipBreakpointImpl>()

  override val breakpoints: Iterable<Breakpoint>
    get() = list

  override val regExpBreakpointSupported: Boolean
    get() = true

  /**
   * The ignoreCount and url arguments are ignored in this stub, and only the DevTools protocol's
   * own fields are sent.
   */
  override fun setBreakpoint(target: BreakpointTarget, line: Int, column: Int, url: Url?, condition: String?, ignoreCount: Int): BreakpointManager.SetBreakpointResult {
    list.firstOrNull { it.target == target && it.line == line && it.column == column && it.condition == condition }?.let {
      return BreakpointManager.BreakpointExist(it)
    }
    val breakpoint = WipBreakpointImpl(target, line, column, condition)
    list.add(breakpoint)
    val params = JsonObject()
    params.addProperty("lineNumber", line)
    if (column >= 0) params.addProperty("columnNumber", column)
    if (!condition.isNullOrEmpty()) params.addProperty("condition", condition)
    val method = when (target) {
      is BreakpointTarget.ScriptId -> {
        val location = JsonObject()
        location.addProperty("scriptId", target.id)
        location.addProperty("lineNumber", line)
        if (column >= 0) location.addProperty("columnNumber", column)
        params.remove("lineNumber")
        params.remove("columnNumber")
        params.add("location", location)
        "Debugger.setBreakpoint"
      }
      is BreakpointTarget.ScriptName -> {
        params.addProperty("url", target.name)
        "Debugger.setBreakpointByUrl"
      }
      is ScriptRegExpBreakpointTarget -> {
        params.addProperty("urlRegex", target.regExp)
        "Debugger.setBreakpointByUrl"
      }
      else -> throw IllegalArgumentException("Unknown breakpoint target $target")
    }
    val registered = vm.send(method, params).then { result ->
      breakpoint.breakpointId = result["breakpointId"].asString
      result.getAsJsonArray("locations")?.let { addLocations(breakpoint, it) }
      result.getAsJsonObject("actualLocation")?.let { addLocations(breakpoint, JsonArray().apply { add(it) }) }
      breakpoint
    }
    return BreakpointManager.BreakpointCreated(breakpoint, registered)
  }

  private fun addLocations(breakpoint: WipBreakpointImpl, locations: JsonArray) {
    for (element in locations) {
      val location = element.asJsonObject
      val script = vm.scriptManager.findScriptById(location["scriptId"].asString) ?: continue
      breakpoint.actualLocations.add(Location(script, location["lineNumber"].asInt, location["columnNumber"]?.asInt ?: -1))
    }
  }

  internal fun breakpointResolved(params: JsonObject) {
    val breakpoint = findById(params["breakpointId"].asString) ?: return
    addLocations(breakpoint, JsonArray().apply { add(params.getAsJsonObject("location")) })
  }

  internal fun findById(id: String): WipBreakpointImpl? = list.firstOrNull { it.breakpointId == id }

  override fun remove(breakpoint: Breakpoint): Promise<*> {
    list.remove(breakpoint)
    val id = (breakpoint as WipBreakpointImpl).breakpointId ?: return Promises.resolvedPromise<Any?>()
    val params = JsonObject()
    params.addProperty("breakpointId", id)
    return vm.send("Debugger.removeBreakpoint", params)
  }

  override fun removeAll(): Promise<*> = Promises.all(list.map { remove(it) })

  /** A Node VM started with --inspect-brk first pauses on the first statement, before any breakpoint. */
  override fun isBreakOnFirstStatement(context: SuspendContext<*>): Boolean = (context as? WipSuspendContextImpl)?.reason == "Break on start"

  /**
   * This does nothing in this stub and resolves at once.
   */
  override fun flush(breakpoint: Breakpoint): Promise<*> = Promises.resolvedPromise<Any?>()

  override fun setBreakOnException(catchMode: ExceptionCatchMode): Promise<*> {
    val params = JsonObject()
    params.addProperty("state", when (catchMode) {
      ExceptionCatchMode.NONE -> "none"
      ExceptionCatchMode.UNCAUGHT -> "uncaught"
      ExceptionCatchMode.ALL -> "all"
    })
    return vm.send("Debugger.setPauseOnExceptions", params)
  }
}
