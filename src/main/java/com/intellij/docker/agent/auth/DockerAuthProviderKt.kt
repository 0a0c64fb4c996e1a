/*
 * Provides one lazily created logger shared by this package's internal code.
 */
package com.intellij.docker.agent.auth

import org.slf4j.Logger
import org.slf4j.LoggerFactory

internal val logger: Logger by lazy {
  LoggerFactory.getLogger(DockerAuthProvider.Default::class.java)
}
