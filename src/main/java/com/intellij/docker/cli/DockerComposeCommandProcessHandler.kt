package com.intellij.docker.cli

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.KillableColoredProcessHandler

/**
 * The process of one `docker compose` command, shown under its full command line; stopping it kills the process.
 */
class DockerComposeCommandProcessHandler(process: Process, commandLine: GeneralCommandLine) :
  KillableColoredProcessHandler(process, commandLine.commandLineString, commandLine.charset)
