// Stand-in for the host platform's OpenProjectArgs (warm-up): how a command-line run opens its project.
package com.intellij.warmup.util

import java.nio.file.Path

interface OpenProjectArgs {
  val projectDir: Path
  val convertProject: Boolean
  val configureProject: Boolean
  val disabledConfigurators: Set<String>
  val pathToConfigurationFile: Path?
}
