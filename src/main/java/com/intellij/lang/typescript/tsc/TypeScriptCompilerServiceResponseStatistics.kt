package com.intellij.lang.typescript.tsc

/**
 * Counters are reset to 0 after each collection [TypeScriptCompilerServiceStatisticsCollector.pullResponseStatistics]
 */
class TypeScriptCompilerServiceResponseStatistics(
  val typesSuccessful: Int,
  val typesFailed: Int,
  val successfulTypesEquivalent: Int,
  val successfulTypesNonEquivalent: Int,
  val failedTypeFlags: Map<Int, Int>,
  val nullsCount: Int,
  val unknownClasses: Set<String>,
  val unknownClassProperties: Set<String>,
)
