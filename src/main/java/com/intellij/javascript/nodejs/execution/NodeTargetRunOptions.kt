/*
 * Bundles the optional settings for launching a Node process (PTY options, output reader options
 * and the run configuration) into an object with read-only properties, assembled through a mutable
 * Builder. `of` decides whether to attach default PTY options, from an explicit flag or else from
 * the registry, and then lets a customizer edit the builder before `build`. The `builder` method
 * starts a builder from the current values, so a variant can be derived. The extension functions
 * convert to and from `NodeTargetRun.Options`.
 */
package com.intellij.javascript.nodejs.execution

import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.process.LocalPtyOptions
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.registry.Registry
import com.intellij.util.io.BaseOutputReader
import java.util.function.Consumer

class NodeTargetRunOptions
private constructor(
  val ptyOptions: LocalPtyOptions?,
  val processReaderOptions: BaseOutputReader.Options?,
  val runConfiguration: RunConfigurationBase<*>?,
) {
  /**
   * Provides a way to create a new [NodeTargetRunOptions] based on the current options.
   */
  fun builder(): Builder {
    // The builder gets the current values, and setting its fields leaves this instance unchanged,
    // since the properties here are read-only.
    return Builder(ptyOptions, processReaderOptions, runConfiguration)
  }

  override fun toString(): String {
    return "(pty=$ptyOptions, readerOptions=$processReaderOptions, configuration=$runConfiguration)"
  }

  class Builder(
    var ptyOptions: LocalPtyOptions? = null,
    var processReaderOptions: BaseOutputReader.Options? = null,
    var runConfiguration: RunConfigurationBase<*>? = null
  ) {
    fun build(): NodeTargetRunOptions {
      return NodeTargetRunOptions(ptyOptions, processReaderOptions, runConfiguration)
    }

    override fun toString(): String {
      // Builds a snapshot so the builder prints in the same format as the options it would
      // produce.
      return build().toString()
    }
  }

  companion object {
    /**
     * Creates a new [NodeTargetRunOptions] that is completely customizable:
     * [ptyOptions], [processReaderOptions], and [runConfiguration] can be set by a [customizer].
     *
     * @param usePtyWithTerminal `null` means the `nodejs.console.use.terminal` registry value is used.
     */
    @JvmStatic
    @JvmOverloads
    fun of(
      usePtyWithTerminal: Boolean?,
      runConfiguration: RunConfigurationBase<*>? = null,
      customizer: Consumer<Builder>? = null,
    ): NodeTargetRunOptions {
      // A null flag falls back to the registry key, which defaults to true when unset.
      val usePty = usePtyWithTerminal ?: shouldUsePty()
      val ptyOptions = if (usePty) defaultPtyOptions() else null
      val builder = Builder(ptyOptions = ptyOptions, runConfiguration = runConfiguration)
      // The customizer runs after the PTY defaults are set, so it can override them. For example,
      // setting ptyOptions to null disables the PTY even when usePtyWithTerminal is true.
      customizer?.accept(builder)
      return builder.build()
    }

    @JvmStatic
    fun shouldUsePtyForTestRunners(): Boolean {
      // All three conditions must hold: not Windows, the test-runner key (default false) and the
      // general terminal key (default true).
      return !SystemInfo.isWindows &&
             Registry.`is`("nodejs.test.run.configurations.use.terminal.console", false) &&
             shouldUsePty()
    }

    private fun shouldUsePty(): Boolean {
      return Registry.`is`("nodejs.console.use.terminal", true)
    }

    private fun defaultPtyOptions(): LocalPtyOptions {
      // The terminal starts 120 columns wide, with console mode and Cygwin launch off. Whether
      // WinConPty is used is left to LocalPtyOptions.
      return LocalPtyOptions.DEFAULT
        .builder()
        .consoleMode(false)
        .useCygwinLaunch(false)
        .initialColumns(120)
        .useWinConPty(LocalPtyOptions.shouldUseWinConPty())
        .build()
    }

    internal fun NodeTargetRunOptions.toOldOptions(nodeOptions: List<String>): NodeTargetRun.Options {
      return NodeTargetRun.Options(ptyOptions, nodeOptions, true, processReaderOptions, runConfiguration)
    }

    internal fun NodeTargetRun.Options.toNewOptions(): NodeTargetRunOptions {
      // Only three properties are read, so the Node options list is not carried over by a round
      // trip through toOldOptions.
      return Builder(ptyOptions, processReaderOptions, runConfiguration).build()
    }
  }
}
