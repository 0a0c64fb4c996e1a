package com.intellij.ssh

import java.util.concurrent.TimeUnit

/**
 * A timeout of 0 waits for the shell without limit.
 */
data class ShellChannelConfig(val allocatePty: Boolean, val timeout: Int, val timeUnit: TimeUnit)
