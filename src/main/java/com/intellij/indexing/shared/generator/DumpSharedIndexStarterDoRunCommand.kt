/*
 * Runs a command once indexes are initialized, with an unchecked cast so that commandArgs, which
 * must match the command's parsed argument type, can be passed.
 */
package com.intellij.indexing.shared.generator

import com.intellij.openapi.progress.ProgressIndicator

internal suspend fun DumpSharedIndexStarter.runCommand(command: DumpSharedIndexCommand<*>, commandArgs: Any?, indicator: ProgressIndicator) {
  waitIndexesAreInitialized()
  @Suppress("UNCHECKED_CAST")
  command as DumpSharedIndexCommand<Any?>
  command.executeCommand(commandArgs, indicator)
}
