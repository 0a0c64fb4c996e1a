/*
 * Creates SLF4J loggers named after a class given as a type argument.
 */
package com.intellij.docker.agent.util

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Reified T supplies the class without a Class argument.
 */
inline fun <reified T> logger(): Logger = LoggerFactory.getLogger(T::class.java)
