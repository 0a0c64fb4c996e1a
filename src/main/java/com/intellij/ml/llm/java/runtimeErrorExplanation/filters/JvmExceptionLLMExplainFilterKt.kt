package com.intellij.ml.llm.java.runtimeErrorExplanation.filters

import java.util.Locale

fun mayBeTheExceptionEnd(line: String): Boolean {
  // A line is considered to be a part of the exception if, after trimming and lowercasing,
  // it starts with 'at', 'caused by' or '... '.
  val trimmedLine = line.trim().lowercase(Locale.getDefault())
  // Blank lines trim to empty and never match. 'at' must be followed by a space.
  return trimmedLine.startsWith("at ") || trimmedLine.startsWith("caused by") || trimmedLine.startsWith("... ")
}
