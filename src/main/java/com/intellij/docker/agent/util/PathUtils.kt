package com.intellij.docker.agent.util

/**
 * The path with forward slashes only.
 */
fun String.toSystemIndependentName(): String = toSystemIndependentName(this)
