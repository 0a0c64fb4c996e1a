// Stand-in for the host platform's ModernApplicationStarter: a command-line mode of the IDE, picked by its command name.
package com.intellij.openapi.application

abstract class ModernApplicationStarter {
  abstract val commandName: String?

  open fun premain(args: List<String>) {
  }

  abstract suspend fun start(args: List<String>)
}
