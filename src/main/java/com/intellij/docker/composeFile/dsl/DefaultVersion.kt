package com.intellij.docker.composeFile.dsl

import com.intellij.openapi.util.Version

/**
 * A compose file version given as major and minor numbers.
 */
fun DefaultVersion(major: Int, minor: Int): Version = Version(major, minor, 0)
