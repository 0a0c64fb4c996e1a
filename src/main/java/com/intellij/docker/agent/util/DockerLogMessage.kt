package com.intellij.docker.agent.util

import java.time.ZonedDateTime

/**
 * One line of a container log, split into its timestamp and its text.
 */
data class DockerLogMessage(val timestamp: ZonedDateTime, val message: String)
