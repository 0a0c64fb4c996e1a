package com.intellij.javascript.debugger

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.javascript.nodejs.execution.NodeTargetRun

import java.util.function.UnaryOperator

/**
 * Configure a node command line to be debugged
 */
interface CommandLineDebugConfigurator {
  /**
   * Applied before NodeTargetRun finished its configuring run command line (GeneralCommandLine, which already has a command + its args).
   */
  fun beforeBaseConfiguring(commandLine: GeneralCommandLine) {
  }

  /**
   * Applied after NodeTargetRun finished its configuring run command line (GeneralCommandLine, which already has a command + its args).
   */
  fun afterBaseConfiguring(commandLine: GeneralCommandLine) {
  }

  /**
   * Filter runner messages
   */
  fun createMessagesFilter(): UnaryOperator<String> = UnaryOperator.identity()

  /**
   * Applied after all base configuration is done inside NodeTargetRun object.
   */
  fun configure(targetRun: NodeTargetRun) {
  }

}
