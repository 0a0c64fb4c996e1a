/*
 * Reports and toggles Vitest watch mode for a run configuration by reading and rewriting its
 * free-form Vitest options string. The string is parsed into a token list, and watch counts as on
 * when a watch token is present or when no run token is present, so empty options read as
 * watching. Changing the mode computes a new token list and rebuilds the settings only when the
 * list differs. A bare `watch` or `run` counts only as the first token, while the dashed flags
 * count at any position.
 */
package com.intellij.javascript.testing.vitest

import com.intellij.javascript.testing.watch.JsTestWatchProvider
import com.intellij.util.execution.ParametersListUtil

class VitestWatchProvider : JsTestWatchProvider<VitestRunConfiguration>() {

  override fun getRunConfigurationClass(): Class<VitestRunConfiguration> = VitestRunConfiguration::class.java

  override fun setWatchEnabled(runConfiguration: VitestRunConfiguration, enabled: Boolean) {
    Util.configureWatchMode(runConfiguration, enabled)
  }

  override fun isWatchEnabled(runConfiguration: VitestRunConfiguration): Boolean {
    val vitestOptions = Util.parseVitestOptions(runConfiguration.settings)
    // An explicit watch token wins over a run token: `watch --run` gives true, `--run` alone gives
    // false, and an empty string gives true.
    return Util.isExplicitWatchMode(vitestOptions) || !Util.isExplicitRunMode(vitestOptions)
  }

  object Util {

    private const val RUN_COMMAND = "run"
    private const val RUN_OPTION = "--run"
    private const val WATCH_COMMAND = "watch"
    private const val WATCH_OPTION = "--watch"
    private const val WATCH_SHORT_OPTION = "-w"

    /**
     * Passes force = false, so disabling never strips an existing watch token. Enabling returns
     * the list unchanged, which leaves the settings untouched.
     */
    internal fun configureWatchMode(configuration: VitestRunConfiguration, watchMode: Boolean) {
      var settings = configuration.settings
      val vitestOptions = parseVitestOptions(settings)
      val newVitestOptions = configureWatchMode(vitestOptions, watchMode, false)
      // Comparing the token lists skips the settings rebuild and reassignment when nothing
      // changed, for example when enabling watch with force off.
      if (vitestOptions != newVitestOptions) {
        val builder = settings.builder()
        builder.vitestOptions = newVitestOptions.joinToString(" ")
        settings = builder.build()
        configuration.settings = settings
      }
    }

    /**
     * Traces: (["src"], false, false) gives ["src", "--run"]; (["-w"], false, false) comes back
     * unchanged; (["watch", "src"], false, true) gives ["src", "--run"]; (["run", "x"], true,
     * true) gives ["x"]. With force off, enabling never edits the list.
     */
    fun configureWatchMode(vitestOptions: List<String>, watchMode: Boolean, force: Boolean): List<String> {
      if (watchMode) {
        return if (force) clearExplicitRunMode(vitestOptions) else vitestOptions
      }

      if (!force && isExplicitWatchMode(vitestOptions)) {
        return vitestOptions
      }

      val updatedOptions = if (force) clearExplicitWatchMode(vitestOptions) else vitestOptions

      // Tests the original list, which is equivalent here because clearing watch tokens never
      // removes a run token. `--run` is appended only when no run token exists.
      return if (isExplicitRunMode(vitestOptions)) updatedOptions else updatedOptions + listOf(RUN_OPTION)
    }

    internal fun parseVitestOptions(settings: VitestRunSettings): List<String> {
      return ParametersListUtil.parse(settings.vitestOptions, false, true, false)
    }

    /**
     * `&&` binds tighter than `||`, so `watch` matches only at index 0, while `--watch` and `-w`
     * match anywhere; ["src", "watch"] is not explicit watch.
     */
    private fun isExplicitWatchOption(index: Int, option: String): Boolean =
      index == 0 && option == WATCH_COMMAND || option == WATCH_OPTION || option == WATCH_SHORT_OPTION

    internal fun isExplicitWatchMode(options: List<String>): Boolean =
      options.withIndex().any { isExplicitWatchOption(it.index, it.value) }

    private fun clearExplicitWatchMode(options: List<String>): List<String> =
      options.filterIndexed { index, option -> !isExplicitWatchOption(index, option) }

    private fun isExplicitRunOption(index: Int, arg: String) = index == 0 && arg == RUN_COMMAND || arg == RUN_OPTION

    internal fun isExplicitRunMode(options: List<String>): Boolean =
      options.withIndex().any { isExplicitRunOption(it.index, it.value) }

    private fun clearExplicitRunMode(vitestOptions: List<String>) =
      vitestOptions.filterIndexed { index, option -> !isExplicitRunOption(index, option) }
  }
}
