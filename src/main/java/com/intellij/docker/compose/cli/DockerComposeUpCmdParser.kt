package com.intellij.docker.compose.cli

import com.intellij.docker.agent.cli.model.CliParserBase
import org.apache.commons.cli.Option

/**
 * Declares the options the compose `up` sub-command accepts and, unlike the base, keeps positional
 * arguments, treating each one as a service name.
 */
class DockerComposeUpCmdParser : DockerComposeSubCmdParserBase<DockerComposeUpCmd>() {
  override fun initializeCmd(cmd: DockerComposeCliCmd): DockerComposeUpCmd =
    DockerComposeUpCmd()

  override fun createAllHandlers(): List<Option> =
    listOf(
      CliParserBase.builder13().longOpt("build").optionalArg(true).build(),
      CliParserBase.builder13().longOpt("abort-on-container-exit").optionalArg(true).build(),
      CliParserBase.builder13().longOpt("exit-code-from").hasArg().build(),
      CliParserBase.builder13("t").longOpt("timeout").hasArg().build(),
      CliParserBase.builder13().longOpt("scale").hasArg().build()
    )

  /**
   * Every leftover token is appended to serviceList in order, e.g. `web db`; an empty list adds
   * nothing.
   */
  override fun parseArguments(subCmd: DockerComposeUpCmd, args: List<String>) {
    subCmd.serviceList.addAll(args)
  }
}
