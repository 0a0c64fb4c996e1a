// Stand-in for the host platform's Kotlin path helpers (toCanonicalPath).
package com.intellij.openapi.util.io

import java.nio.file.Path

/** The absolute, normalized path with '/' as separator. */
fun Path.toCanonicalPath(): String = FileUtilRt.toSystemIndependentName(toAbsolutePath().normalize().toString())
