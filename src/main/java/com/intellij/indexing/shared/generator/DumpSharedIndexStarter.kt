/*
 * Runs the "dump-shared-index" command line. premain sets system properties before start runs.
 * start then picks one subcommand from dumpSharedIndexCommandEP by matching any argument against
 * its name, and either prints help or an error, or parses the arguments and runs the command on
 * Dispatchers.IO inside logging progresses. Exit statuses are 0 on success, 1 for help, an unknown
 * command or an unexpected failure, and 2 for bad arguments. In unitTestMode a nonzero exit throws
 * AssertionError instead of ending the process, and the finally block closes the open projects.
 */
package com.intellij.indexing.shared.generator

import com.intellij.ide.startup.ServiceNotReadyException
import com.intellij.openapi.application.ApplicationInfo
import com.intellij.openapi.application.ModernApplicationStarter
import com.intellij.openapi.application.ex.ApplicationManagerEx
import com.intellij.openapi.project.ex.ProjectManagerEx
import com.intellij.platform.util.ArgsParser
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.FileBasedIndexEx
import com.intellij.warmup.util.ConsoleLog
import com.intellij.warmup.util.withLoggingProgresses
import kotlin.system.exitProcess
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

class DumpSharedIndexStarter(private val unitTestMode: Boolean = false) : ModernApplicationStarter() {

  override val commandName: String
    get() = "dump-shared-index"

  override fun premain(args: List<String>) {
    // Turns off saving, then sets the indexer thread count to the processor count, for example "8"
    // on an eight-core machine.
    ApplicationManagerEx.getApplicationEx().isSaveAllowed = false

    System.setProperty("shared.indexes.download", "false")
    System.setProperty("caches.indexerThreadsCount", Runtime.getRuntime().availableProcessors().toString())

    System.setProperty("idea.resizeable.file.truncate.on.close", "true")

    System.setProperty("ide.browser.jcef.enabled", "false")

    System.setProperty("vcs.log.index.enable", "false")
  }

  private fun commandPreRun(command: DumpSharedIndexCommand<*>) {
    if (command.disableUsualIndexing()) {
      // Only commands that disable usual indexing get this property, and restoreSystemProperties
      // clears it again.
      System.setProperty("idea.indexes.pretendNoFiles", "true")
    }
    command.setupProperties()
  }

  private fun usage(showCommand: DumpSharedIndexCommand<*>? = null, helpAll: Boolean = false) {
    val subCommands = dumpSharedIndexCommandEP.lazySequence().sortedBy { it.commandName }.toList()

    println("Usage:")
    println("  [idea] $commandName [command] [options]")
    println()

    if (showCommand == null) {
      println("  Where available commands:")

      for (command in subCommands) {
        println("    ${command.commandName}".padEnd(20) + command.commandDescription)
      }

      println()
      println("For more details on a command use command:")
      println("  [idea] $commandName [command] help [--show-all]")
      return
    }

    println("  The \"${showCommand.commandName}\" command help:")
    println("    ${showCommand.commandDescription}")
    println()
    println("  Usage:")
    println("    [idea] $commandName ${showCommand.commandName} [options]")
    println()
    println("  options:")
    val parser = ArgsParser(emptyList())
    // parseArgs runs against an empty argument list only so that the parser learns the command's
    // options for usage, so any exception it throws is ignored.
    runCatching { showCommand.parseArgs(parser) }
    println(parser.usage(helpAll))
    println()
  }

  override suspend fun start(args: List<String>) {
    try {
      try {
        println("Dump Shared Index command ${ApplicationInfo.getInstance().build}")
        println()
        // Null both when no argument names a command and when arguments name two or more commands.
        val command = dumpSharedIndexCommandEP.lazySequence().singleOrNull { cmd ->
          args.any { it.equals(cmd.commandName, ignoreCase = true) }
        }

        // Help is checked before the null test, so "help" alone lists all commands, while "help"
        // with a command name shows that command's options. Both cases end with status 1.
        if (args.any { it.equals("help", ignoreCase = true) }) {
          usage(command, helpAll = args.any { it.equals("--show-all", ignoreCase = true) })
          exit(1)
          return
        }
        if (command == null) {
          println("Shared Indexes command is not found: " + args.filterNot { it.startsWith("--") }.joinToString(", "))
          println()
          usage()
          exit(1)
          return
        }
        commandPreRun(command)
        doRunCommand(args, command)
      }
      catch (t: Throwable) {
        ConsoleLog.error("Shared Indexing generation failed unexpectedly. ${t.message}", t)
        // In unitTestMode an AssertionError thrown by an earlier exit lands here, is logged, and
        // is thrown again by this call.
        exit(1)
      }
    }
    finally {
      // Clears only the three properties listed in restoreSystemProperties, whether or not they
      // were set.
      restoreSystemProperties()
      if (unitTestMode) {
        // Normally, exit() function will kill the process. But when we run tests, we have to shut down projects by ourselves
        ProjectManagerEx.getOpenProjects().forEach {
          ProjectManagerEx.getInstanceEx().forceCloseProjectAsync(it)
        }
      }
    }
  }

  private fun restoreSystemProperties() {
    System.clearProperty("idea.resizeable.file.truncate.on.close")
    System.clearProperty("idea.indexes.pretendNoFiles")
    System.clearProperty("intellij.disable.shared.indexes")
  }

  private suspend fun <T> doRunCommand(args: List<String>, command: DumpSharedIndexCommand<T>) {
    val commandArgs = try {
      val parser = ArgsParser(args)
      val commandArgs = command.parseArgs(parser)
      // An exception from parseArgs or from tryReadAll is reported as a command-line failure with
      // status 2.
      parser.tryReadAll()
      commandArgs
    }
    catch (t: Throwable) {
      println()
      println("Failed to parse commandline: ${t.message}")
      println()
      usage(command)
      exit(2)
      return
    }

    withLoggingProgresses { indicator ->
      withContext(Dispatchers.IO) {
        runCommand(command, commandArgs, indicator)
      }
    }

    // In unitTestMode a successful run returns normally instead of ending with status 0.
    if (!unitTestMode) exitProcess(0)
  }

  /**
   * Outside tests this never returns. In tests status 0 returns and any other status throws.
   */
  private fun exit(status: Int) {
    if (!unitTestMode) {
      exitProcess(status)
    }
    else {
      if (status != 0) {
        throw AssertionError("dump shared index command has been finished with status = $status")
      }
    }
  }

  /**
   * Retries once a second for as long as waitUntilIndicesAreInitialized throws
   * ServiceNotReadyException. ensureActive makes a cancelled coroutine leave the loop with a
   * CancellationException instead of polling forever.
   */
  internal suspend fun waitIndexesAreInitialized() {
    val fileBasedIndex = FileBasedIndex.getInstance() as FileBasedIndexEx

    while (true) {
      currentCoroutineContext().ensureActive()

      try {
        fileBasedIndex.waitUntilIndicesAreInitialized()
        return
      }
      catch (ignored: ServiceNotReadyException) {
        println("Waiting for indexes to initialize...")
        delay(1.seconds)
      }
    }
  }
}
