package com.intellij.docker.agent.util

/**
 * This token as a "Bearer" authorization header value.
 */
fun String.bearerAuth(): String = bearerAuth(this)
