package com.intellij.ssh

import com.intellij.execution.CommandLineUtil
import java.util.UUID

/**
 * Markers that let [SudoPromptFiniteStateMachine] tell sudo's own prompt and its success apart from the command's output.
 */
data class RunViaSudoInfo(val passwordPrompt: String, val successMarker: String) {
  /**
   * Runs [command] through `sh -c` under sudo: sudo reads the password from stdin and prompts with [passwordPrompt];
   * once it lets the command run, [successMarker] is printed on stderr first.
   */
  @JvmOverloads
  fun patchCommand(command: String, sudoCommand: String = "sudo"): String =
    "$sudoCommand -S -p ${CommandLineUtil.posixQuote(passwordPrompt)} -- /bin/sh -c " +
    CommandLineUtil.posixQuote("echo $successMarker >&2; $command")

  companion object {
    @JvmStatic
    fun random(): RunViaSudoInfo {
      val id = UUID.randomUUID().toString().replace("-", "")
      return RunViaSudoInfo("[sudo via ssh $id] password:", "SUDO_SUCCESS_$id")
    }
  }
}
