package com.intellij.ssh.config

/**
 * Keep-alive: a request every [interval] seconds, the connection is dropped after [countMax] unanswered ones.
 */
data class ServerAlive(val interval: Int, val countMax: Int)
