/*
 * Builds URL-matching regular expressions for VM breakpoints and keeps IDE line breakpoints in
 * step with the breakpoints set in each VM. createUrlRegExp turns a generated location into a
 * pattern through escapePath, and each breakpoint is set against a ScriptRegExpBreakpointTarget of
 * that pattern. The manager records each pairing in two maps, IDE to VM per VM and VM to IDE,
 * changed together under the instance lock. A VM breakpoint shared by several IDE breakpoints
 * leaves the VM only when its last user goes.
 */
package com.intellij.javascript.debugger

import com.intellij.javascript.debugger.scripts.VmScriptFile
import com.intellij.javascript.debugger.sourcemap.getRawLocations
import com.intellij.openapi.util.Ref
import com.intellij.util.PathUtilRt
import com.intellij.util.Url
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import java.util.concurrent.ConcurrentHashMap
import java.util.regex.Pattern
import java.util.regex.PatternSyntaxException
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.all
import org.jetbrains.concurrency.nullPromise
import org.jetbrains.debugger.Breakpoint
import org.jetbrains.debugger.BreakpointManager
import org.jetbrains.debugger.BreakpointTarget
import org.jetbrains.debugger.Location
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.ScriptRegExpBreakpointTarget
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.sourcemap.SourceMap

private fun createUrlRegExp(location: Location, useCaseSensitiveUrl: Boolean): String {
  val url = location.url
  val builder = StringBuilder()
  if (url.scheme == null) {
    builder.append('^')
    escapePath(false, builder, url.path, useCaseSensitiveUrl = useCaseSensitiveUrl)
  }
  else {
    val filename = PathUtilRt.getFileName(url.path)
    if (!filename.startsWith("index.") || url.isInLocalFileSystem) {
      val detailed = location.script != null
      // Without a script only the file name counts, so with case-sensitive URLs /app/main.js gives
      // [/\\]main\.js plus the postfix, matching that file in any directory.
      if (!detailed) {
        // prepend with slash to ensure that path component is matched as whole
        builder.append(ESCAPED_SLASH)
      }
      // A known script forces case-sensitive matching whatever the setting.
      escapePath(false, builder, if (detailed) url.path else filename, useCaseSensitiveUrl = detailed || useCaseSensitiveUrl)
    }
    else {
      builder.append('^')
      builder.append(url.scheme).append("://")
      escapePath(false, builder, url.authority!!, useCaseSensitiveUrl = useCaseSensitiveUrl)
      builder.append('/')

      // Directory length including its leading slash; escaping starts at 1 because the pattern
      // already has that slash.
      val dirLength = url.path.length - filename.length
      if (dirLength > 0) {
        builder.append('(')
        // don't escape slash
        escapePath(false, builder, url.path, 1, dirLength, useCaseSensitiveUrl = useCaseSensitiveUrl)
        builder.append('|').append("[^.;?#]+")
        builder.append(')').append('?')
      }

      builder.append('(')
      escapePath(false, builder, filename, useCaseSensitiveUrl = useCaseSensitiveUrl)
      builder.append(')').append('?')
    }
  }

  builder.append(PATTERN_PARAMETERS_POSTFIX)
  val regExp = builder.toString()
  // Checked against the decoded URL; a mismatch is only logged and the pattern is still returned.
  if (!match(regExp, location.url.toDecodedForm())) {
    LOG.error("Breakpoint regexp doesn't match url: url = $url, regexp = $regExp")
  }
  return regExp
}

/**
 * Allows a query, fragment or ;- or !-suffix after the matched URL, then anchors the end.
 */
const val PATTERN_PARAMETERS_POSTFIX = "([;?#!].*)?$"

/**
 * Appends encodedUrl[start, end) to builder as a regex fragment. Metacharacters get a backslash;
 * with backslashAware, / and \ each become a class matching either; case-insensitive letters
 * become [aA], or (a|A|escaped) when the escaper deems them unsafe; other unsafe characters become
 * (c|escaped) so that raw and percent-encoded forms both match.
 */
fun escapePath(backslashAware: Boolean, builder: StringBuilder, encodedUrl: String, start: Int = 0, end: Int = encodedUrl.length, useCaseSensitiveUrl: Boolean = true) {
  for (i in start until end) {
    val c = encodedUrl[i]
    if (backslashAware && c == '\\') {
      builder.append(ESCAPED_SLASH)
      continue
    }
    else if (c == '/') {
      if (backslashAware) {
        builder.append(ESCAPED_SLASH)
      }
      else {
        builder.append(c)
      }
      continue
    }
    else if (".?*+^\$[](){}|-\\".contains(c)) {
      builder.append('\\').append(c)
      continue
    }
    else if (!useCaseSensitiveUrl && Character.isLetter(c)) {
      val upperCasedChar = Character.toUpperCase(c)
      val lowerCasedChar = Character.toLowerCase(c)
      if (upperCasedChar == lowerCasedChar) {
        // do nothing
      }
      else if (CharPercentEscaper.isSafe(c)) {
        builder.append('[').append(lowerCasedChar).append(upperCasedChar).append(']')
        continue
      }
      else {
        builder.append('(').append(lowerCasedChar).append('|').append(upperCasedChar).append('|')
        CharPercentEscaper.escape(encodedUrl.codePointAt(i), builder)
        builder.append(')')
        continue
      }
    }

    if (!CharPercentEscaper.isSafe(c)) {
      builder.append('(').append(c).append('|')
      CharPercentEscaper.escape(encodedUrl.codePointAt(i), builder)
      builder.append(')')
    }
    else  {
      builder.append(c)
    }
  }
}

fun matches(regExp: String, url: Url) = match(regExp, url.toExternalForm())

/**
 * Uses find, so only ^ or $ in the pattern anchor it; a syntax error is logged and counts as no
 * match.
 */
fun match(regExp: String, input: String): Boolean {
  try {
    return Pattern.compile(regExp).matcher(input).find()
  }
  catch (e: PatternSyntaxException) {
    LOG.error(e)
    return false
  }

}

// windows disk letter, file path
const val DIRECT_SLASH_OR_DISK_LETTER = "(?:(?:file:\\/\\/)?\\/|(?:[\\w]:))"
const val SLASH = "[\\/|\\\\]"
/**
 * As a regex, a class matching a forward or a backward slash.
 */
const val ESCAPED_SLASH = "[/\\\\]"

/**
 * Sets the IDE's line breakpoints in the VMs of a debug process: each at the generated locations of its position (through source
 * maps where they exist, else at the URLs the file is served at), and keeps which VM breakpoints stand for which IDE breakpoint.
 * Also sets the breakpoints that pause on the first line of matching scripts (so their source maps load first) and the temporary
 * ones of run-to-cursor.
 */
open class JavaScriptLineBreakpointManager(val debugProcess: JavaScriptDebugProcess<*>) {
  /**
   * An IDE breakpoint with the VM locations computed for it, as sourceMapFound returns.
   */
  data class VmBreakpointLocation(val breakpoint: XLineBreakpoint<*>, val locations: List<Location>)

  /**
   * Per VM, the VM breakpoints each IDE breakpoint was set as; always changed together with
   * vmToIdeBreakpoints inside synchronized(this).
   */
  private val ideToVmBreakpoints = ConcurrentHashMap<Vm, MutableMap<XLineBreakpoint<*>, MutableList<Breakpoint>>>()
  /**
   * Reverse map across VMs; a VM breakpoint reused through BreakpointExist lists every IDE
   * breakpoint that asked for it, once each.
   */
  private val vmToIdeBreakpoints = ConcurrentHashMap<Breakpoint, MutableList<XLineBreakpoint<*>>>()
  private val anyFirstLineBreakpoints = ConcurrentHashMap.newKeySet<Breakpoint>()
  /**
   * Temporary run-to-cursor breakpoints per VM, replaced on each runToLocation call.
   */
  private val runToLocationBreakpoints = ConcurrentHashMap<Vm, MutableList<Breakpoint>>()
  private val meteorPatterns = ConcurrentHashMap.newKeySet<Pair<Vm, String>>()

  /**
   * The generated locations of the breakpoint's position: those found through the given or known source maps (then
   * [hasSourceMappedLocation] is set), else the line of the VM script the file shows, else, with [includeRawLocations], the line
   * at each URL the file is served at.
   */
  fun getActualLocations(breakpoint: XLineBreakpoint<*>, vm: Vm, map: SourceMap?, script: Script?, scriptUrl: Url?,
                         hasSourceMappedLocation: Ref<Boolean>, includeRawLocations: Boolean): List<Location> {
    val position = breakpoint.sourcePosition ?: return emptyList()
    val file = position.file
    if (file is VmScriptFile) {
      return listOf(Location(file.script, position.line + file.script.line, -1))
    }
    val mapped = getRawLocations(debugProcess, vm, position, map, script, scriptUrl)
    if (mapped.isNotEmpty()) {
      hasSourceMappedLocation.set(true)
      return mapped
    }
    /**
     * sourceMapFound passes false here, so it reports only breakpoints the new map covers.
     */
    if (!includeRawLocations) {
      return emptyList()
    }
    return debugProcess.finder.getRemoteUrls(file).map { Location(it, position.line, -1) }
  }

  fun setBreakpoint(vm: Vm, breakpoint: XLineBreakpoint<*>) {
    setBreakpoint(vm, breakpoint, debugProcess.getLocationsForBreakpoint(vm, breakpoint))
  }

  /**
   * A newly created VM breakpoint adds its registration promise; an existing one is reused with
   * nothing to wait for; any other result skips the location and records nothing. The returned
   * promise covers all new registrations.
   */
  fun setBreakpoint(vm: Vm, breakpoint: XLineBreakpoint<*>, locations: List<Location>): Promise<*> {
    val condition = breakpoint.conditionExpression?.expression
    val promises = ArrayList<Promise<*>>()
    for (location in locations) {
      val target = ScriptRegExpBreakpointTarget(createUrlRegExp(location, debugProcess.isUrlsCaseSensitive()))
      val vmBreakpoint = when (val result = vm.breakpointManager.setBreakpoint(target, location.line, location.column, location.url, condition)) {
        is BreakpointManager.BreakpointCreated -> result.also { promises.add(it.isRegistered) }.breakpoint
        is BreakpointManager.BreakpointExist -> result.existingBreakpoint
        else -> continue
      }
      synchronized(this) {
        ideToVmBreakpoints.getOrPut(vm) { HashMap() }.getOrPut(breakpoint) { ArrayList() }.add(vmBreakpoint)
        vmToIdeBreakpoints.getOrPut(vmBreakpoint) { ArrayList() }.let { if (!it.contains(breakpoint)) it.add(breakpoint) }
      }
    }
    return promises.all(null)
  }

  fun removeBreakpoint(vm: Vm, breakpoint: XLineBreakpoint<*>, temporary: Boolean) {
    // An IDE breakpoint with no entry for this VM ends the call here.
    val vmBreakpoints = synchronized(this) { ideToVmBreakpoints[vm]?.remove(breakpoint) } ?: return
    for (vmBreakpoint in vmBreakpoints) {
      // E.g. two IDE breakpoints sharing one VM breakpoint: removing the first leaves one user, so
      // the VM keeps it; removing the second empties the list, and the VM breakpoint is removed
      // outside the lock.
      val stillUsed = synchronized(this) {
        val ideBreakpoints = vmToIdeBreakpoints[vmBreakpoint]
        ideBreakpoints?.remove(breakpoint)
        if (ideBreakpoints.isNullOrEmpty()) {
          vmToIdeBreakpoints.remove(vmBreakpoint)
          false
        }
        else true
      }
      if (!stillUsed) {
        vm.breakpointManager.remove(vmBreakpoint)
      }
    }
  }

  /**
   * Returns a copy made under the lock, so callers can iterate while other threads change the
   * maps.
   */
  fun getVmBreakpoints(vm: Vm, breakpoint: XLineBreakpoint<*>): List<Breakpoint> =
    synchronized(this) { ideToVmBreakpoints[vm]?.get(breakpoint)?.toList() ?: emptyList() }

  fun getIdeBreakpoints(vmBreakpoint: Breakpoint): List<XLineBreakpoint<*>> =
    synchronized(this) { vmToIdeBreakpoints[vmBreakpoint]?.toList() ?: emptyList() }

  /** Sets the breakpoint again at the given locations; without [hardReset] only when they differ from those it has. */
  fun updateBreakpointLocations(vm: Vm, breakpoint: XLineBreakpoint<*>, locations: List<Location>, hardReset: Boolean): Promise<*> {
    // Compares only (line, column) sets, ignoring URL, order and duplicates: current {(4, 0)}
    // against new [(4, 0)] returns nullPromise and leaves the VM alone.
    val current = getVmBreakpoints(vm, breakpoint).map { it.line to it.column }.toSet()
    if (!hardReset && current == locations.map { it.line to it.column }.toSet()) {
      return nullPromise()
    }
    removeBreakpoint(vm, breakpoint, true)
    return setBreakpoint(vm, breakpoint, locations)
  }

  /** The breakpoints of the map's sources whose generated locations the newly found map gives. */
  fun sourceMapFound(vm: Vm, map: SourceMap, script: Script?, scriptUrl: Url?): List<VmBreakpointLocation> {
    val result = ArrayList<VmBreakpointLocation>()
    for (breakpoint in allIdeBreakpoints(vm)) {
      // Raw locations are left out, and the script's own URL is used when none is given.
      val locations = getActualLocations(breakpoint, vm, map, script, scriptUrl ?: script?.url, Ref(false), false)
      if (locations.isNotEmpty()) {
        result.add(VmBreakpointLocation(breakpoint, locations))
      }
    }
    return result
  }

  /** Sets every registered breakpoint again, after the file mappings changed. */
  fun updateAllBreakpoints(vm: Vm) {
    // allIdeBreakpoints returns a copy, so removing inside the loop does not disturb it; each
    // breakpoint is set again at freshly computed locations.
    for (breakpoint in allIdeBreakpoints(vm)) {
      removeBreakpoint(vm, breakpoint, true)
      setBreakpoint(vm, breakpoint)
    }
  }

  fun removeAllBreakpoints(vm: Vm): Promise<*> {
    synchronized(this) {
      // Drops this VM's pairings from both maps and its run-to-cursor list under the lock, then
      // asks the VM to remove all its breakpoints.
      ideToVmBreakpoints.remove(vm)?.values?.flatten()?.forEach { vmToIdeBreakpoints.remove(it) }
      runToLocationBreakpoints.remove(vm)
    }
    return vm.breakpointManager.removeAll()
  }

  /** Pauses on the first line of scripts whose URL matches the pattern, so their source maps can be read before they run. */
  fun setAnyFirstLineBreakpoint(vm: Vm, regExp: String) {
    val result = vm.breakpointManager.setBreakpoint(ScriptRegExpBreakpointTarget(regExp), 0, 0)
    anyFirstLineBreakpoints.add(JavaScriptLineBreakpointManagerDoRunToLocationResultToBreakpointClosure(result))
  }

  /** Like [setAnyFirstLineBreakpoint], once per VM and pattern. */
  fun setMeteorAnyClientScriptBreakpointIfNeeded(vm: Vm, regExp: String) {
    if (meteorPatterns.add(vm to regExp)) {
      setAnyFirstLineBreakpoint(vm, regExp)
    }
  }

  fun isAnyFirstLineBreakpoint(breakpoint: Breakpoint): Boolean = anyFirstLineBreakpoints.contains(breakpoint)

  /** Sets temporary breakpoints at the generated locations of the position and resumes the VM. */
  fun runToLocation(position: XSourcePosition, vm: Vm) {
    // Earlier run-to-cursor breakpoints are removed first, so only the latest target stays set.
    clearRunToLocationBreakpoints(vm)
    // Without source-mapped locations, uses the position's line at each URL the file is served at.
    val locations = getRawLocations(debugProcess, vm, position).ifEmpty {
      debugProcess.finder.getRemoteUrls(position.file).map { Location(it, position.line, -1) }
    }
    val breakpoints = locations.map {
      JavaScriptLineBreakpointManagerDoRunToLocationResultToBreakpointClosure(
        vm.breakpointManager.setBreakpoint(ScriptRegExpBreakpointTarget(createUrlRegExp(it, debugProcess.isUrlsCaseSensitive())), it.line, it.column, it.url))
    }
    // A copy-on-write list can be scanned by isRunToCursorBreakpoint while it grows.
    runToLocationBreakpoints.getOrPut(vm) { java.util.concurrent.CopyOnWriteArrayList() }.addAll(breakpoints)
    debugProcess.resume(vm)
  }

  fun isRunToCursorBreakpoint(breakpoint: Breakpoint): Boolean = runToLocationBreakpoints.values.any { it.contains(breakpoint) }

  fun clearRunToLocationBreakpoints(vm: Vm) {
    runToLocationBreakpoints.remove(vm)?.forEach { vm.breakpointManager.remove(it) }
  }

  private fun allIdeBreakpoints(vm: Vm): List<XLineBreakpoint<*>> = synchronized(this) { ideToVmBreakpoints[vm]?.keys?.toList() ?: emptyList() }
}
