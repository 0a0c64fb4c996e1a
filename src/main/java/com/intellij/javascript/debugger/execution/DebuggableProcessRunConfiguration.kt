package com.intellij.javascript.debugger.execution

/**
 * A run configuration that starts a program (an interpreter) on an input file, so that [DebuggableProcessState] can start it,
 * with a debug port when debugged.
 */
interface DebuggableProcessRunConfiguration {
  /** The file the program runs, as entered (macros not expanded yet); null when none is set. */
  val inputPath: String?

  /** The environment variables the process gets. */
  val envs: Map<String, String>

  /** Whether the process also gets the environment of the IDE. */
  val isPassParentEnvs: Boolean

  /** The program to start: the one entered, else the default one; null when neither is known. */
  val effectiveExePath: String?

  /** The folder the process starts in; null for the IDE's own. */
  val effectiveWorkingDirectory: String?

  /** The program's path as the command line takes it. */
  fun correctExePath(exePath: String): String
}
