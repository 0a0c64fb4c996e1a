/*
 * Parses the tokens after a compose sub-command into a typed command object. parse asks the
 * subclass for a fresh command and its option definitions, runs a POSIX parser over them, and
 * copies each recognized option onto the command. It then passes the leftover positional tokens to
 * parseArguments, which by default rejects any.
 */
package com.intellij.docker.compose.cli

import org.apache.commons.cli.CommandLine
import org.apache.commons.cli.Option
import org.apache.commons.cli.Options
import org.apache.commons.cli.ParseException
import org.apache.commons.cli.PosixParser

/**
 * Base class of parser of SUB commands of `docker-compose`.
 *
 * i.e. `docker-compose [...OPTIONS] COMMAND [ARGS...] SUB_COMMAND [...OPTIONS] [ARGS...]`
 */
abstract class DockerComposeSubCmdParserBase<SUB_CMD : DockerComposeCliSubCmd> {

  protected abstract fun initializeCmd(cmd: DockerComposeCliCmd): SUB_CMD

  protected abstract fun createAllHandlers(): List<Option>

  fun parse(cmd: DockerComposeCliCmd, arguments: Array<String>): SUB_CMD {
    val subCmd: SUB_CMD = initializeCmd(cmd)
    val optionList: List<Option> = createAllHandlers()
    var options = Options()
    optionList.forEach {
      options.addOption(it)
    }
    // With stopAtNonOption set to true, an unknown token and everything after it become plain args
    // instead of raising an error, which is why the first leftover is checked for a leading dash
    // below.
    val commandLine: CommandLine = PosixParser().parse(options, arguments, true)
    for (option in commandLine.options) {
      handle(option!!, subCmd)
    }
    val potentialArguments = commandLine.args.asList()
    potentialArguments.firstOrNull()?.takeIf { it.startsWith("-") }?.also {
      throw ParseException("Unrecognized Docker Compose `${subCmd.command}` command option: $it")
    }
    parseArguments(subCmd, potentialArguments)

    return subCmd
  }

  private fun handle(option: Option, subCmd: SUB_CMD) {
    subCmd.addOption(toCommandLineFlag(option), option.value)
  }

  protected open fun parseArguments(subCmd: SUB_CMD, args: List<String>) {
    args.takeIf { it.isNotEmpty() }?.also {
      throw ParseException("Unexpected Docker Compose `${subCmd.command}` command arguments: ${it.joinToString(" ")}")
    }
  }
}
