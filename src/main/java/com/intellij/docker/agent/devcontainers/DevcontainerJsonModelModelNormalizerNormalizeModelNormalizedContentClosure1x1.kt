/*
 * Returns, for a regex match, the host environment value named by group 2, or group 3's text if
 * that variable is absent.
 */
package com.intellij.docker.agent.devcontainers

internal class DevcontainerJsonModelModelNormalizerNormalizeModelNormalizedContentClosure1x1(
  private val normalizer: DevcontainerJsonModel.ModelNormalizer
) : (MatchResult) -> CharSequence {
  override fun invoke(matchResult: MatchResult): CharSequence {
    val variableName = matchResult.groupValues[2]
    val default = matchResult.groupValues[3]
    // Backslashes in the value are doubled, so C:\tmp becomes C:\\tmp.
    return normalizer.hostEnvironments[variableName]?.replace("\\", "\\\\")
    ?: default.ifEmpty { "" }
  }
}
