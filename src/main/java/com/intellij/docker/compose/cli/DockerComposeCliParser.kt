/*
 * Reads docker-compose arguments into a DockerComposeCliCmd. The global -f and -p options are read
 * first. The first token left over then picks a factory from subCmdParsers, and the parser it
 * makes reads the remaining tokens.
 */
package com.intellij.docker.compose.cli

import com.intellij.docker.agent.cli.model.CliParserBase
import org.apache.commons.cli.Options
import org.apache.commons.cli.ParseException
import org.apache.commons.cli.PosixParser

/**
 * Parses `[-f FILE]... [-p NAME] SUB_COMMAND [OPTIONS] [ARGS]`; the sub command is handed to the parser
 * registered for its name.
 */
class DockerComposeCliParser {
  /**
   * Holds one factory per name, so each parse call gets a new parser; any name other than up fails
   * below.
   */
  private val subCmdParsers: Map<String, () -> DockerComposeSubCmdParserBase<*>> = mapOf(
    "up" to ::DockerComposeUpCmdParser
  )

  @Throws(ParseException::class)
  fun parse(arguments: Array<String>): DockerComposeCliCmd {
    val options = Options()
    options.addOption(CliParserBase.builder13("f").longOpt("file").hasArg().build())
    options.addOption(CliParserBase.builder13("p").longOpt("project-name").hasArg().build())
    // With stopAtNonOption set to true, parsing stops at the first token it does not recognize, so
    // that token and everything after it go into args.
    val commandLine = PosixParser().parse(options, arguments, true)
    val cmd = DockerComposeCliCmd()
    commandLine.getOptionValues("f")?.let { cmd.files.addAll(it) }
    cmd.projectName = commandLine.getOptionValue("p")

    val rest = commandLine.args
    // With no token left, the result has files and a project name but a null subCmd.
    val command = rest.firstOrNull() ?: return cmd
    // An unknown global flag such as -x reaches this point as the first arg, because it was not
    // rejected during parsing.
    if (command.startsWith("-")) {
      throw ParseException("Unrecognized Docker Compose option: $command")
    }
    val parser = subCmdParsers[command] ?: throw ParseException("Unsupported Docker Compose command: $command")
    cmd.subCmd = parser().parse(cmd, rest.copyOfRange(1, rest.size))
    return cmd
  }
}
