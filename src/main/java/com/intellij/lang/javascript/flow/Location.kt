/*
 * Immutable source range in a file; Range.toLocation fills it with one-based lines and columns.
 */
package com.intellij.lang.javascript.flow

class Location (val filePath: String, val line: Int, val column: Int, val lineEnd: Int, val columnEnd: Int)
