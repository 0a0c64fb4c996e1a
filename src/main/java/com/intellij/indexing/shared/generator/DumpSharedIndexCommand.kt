package com.intellij.indexing.shared.generator

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.platform.util.ArgsParser

internal val dumpSharedIndexCommandEP: ExtensionPointName<DumpSharedIndexCommand<*>> = ExtensionPointName.create("com.intellij.dumpSharedIndexCommand")

/**
 * A sub-command of the "dump-shared-index" starter: its name and description for the usage text, its options, and
 * the work it does with them.
 */
interface DumpSharedIndexCommand<T> {
  val commandName: String
  val commandDescription: String

  fun parseArgs(parser: ArgsParser): T

  suspend fun executeCommand(args: T, indicator: ProgressIndicator)

  /**
   * True when the command collects its files itself, so the IDE's usual indexing of the opened project is skipped.
   */
  fun disableUsualIndexing(): Boolean = false

  fun setupProperties() {
  }
}
