package com.intellij.docker.utils

/**
 * A pair whose values a dialog can change.
 */
data class MutablePair<A, B>(var first: A, var second: B)
