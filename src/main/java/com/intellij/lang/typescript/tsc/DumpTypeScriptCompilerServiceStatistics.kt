/*
 * Defines an IDE action that pulls the current TypeScript compiler service response statistics
 * from the application-level collector, formats them as text and writes the text to the log.
 */
package com.intellij.lang.typescript.tsc

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.components.service
import com.intellij.util.getApplication

class DumpTypeScriptCompilerServiceStatistics : AnAction({ "Dump TypeScript compiler service statistics" }) {
  override fun actionPerformed(e: AnActionEvent) {
    // Wraps the single pulled snapshot in a map under the label "Currently", which is the shape
    // printTscServiceStatistics takes.
    val statistics: Map<String, TypeScriptCompilerServiceResponseStatistics> = mapOf(
      "Currently" to getApplication().service<TypeScriptCompilerServiceStatisticsCollector>().pullResponseStatistics()
    )
    val buffer = StringBuilder()
    printTscServiceStatistics(statistics, buffer)
    TypeScriptCompilerEvaluationFacadeImpl.LOG.info(buffer.toString())
  }
}
