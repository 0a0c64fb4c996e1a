package com.intellij.docker.cli

import com.intellij.docker.agent.cli.ColimaCli

/**
 * Runs the `colima` program found on the PATH.
 */
class ColimaCliExecutor : CliExecutor("colima"), ColimaCli
