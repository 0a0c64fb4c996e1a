package com.intellij.docker.compose.cli

import org.apache.commons.cli.Option

/**
 * One sub command of `docker-compose` with the options given to it, in the order given; a flag
 * given without a value keeps a null value.
 */
abstract class DockerComposeCliSubCmd(val command: String) {
  val options: MutableList<Pair<String, String?>> = ArrayList()

  fun addOption(flag: String, value: String? = null) {
    options.add(flag to value)
  }

  /**
   * Positional arguments that follow the options.
   */
  open val arguments: List<String>
    get() = emptyList()
}

class DockerComposeUpCmd : DockerComposeCliSubCmd("up") {
  val serviceList: MutableList<String> = ArrayList()

  override val arguments: List<String>
    get() = serviceList
}

class DockerComposeRunCmd : DockerComposeCliSubCmd("run")

/**
 * Long options are written `--name`, short-only options `-n`.
 */
fun toCommandLineFlag(option: Option): String =
  if (option.hasLongOpt()) "--${option.longOpt}" else "-${option.opt}"
