package com.intellij.docker.deployment.ui.compose

/**
 * The names as one message argument: "a, b, c".
 */
internal fun List<String>.myJoinToString(): String = joinToString(", ")
