/*
 * Turns Playwright test service messages into duration inlays. A testingStarted message clears the
 * existing inlays for test files. Test and step messages that carry a location are parsed into a
 * LineDurationInfo, and an inlay is scheduled on the UI thread. Step messages stop here, while all
 * other messages go on to the base converter.
 */
package com.intellij.aqua.runners.playwright.js.duration

import com.intellij.javascript.testing.JsTestConsoleProperties
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.components.service
import jetbrains.buildServer.messages.serviceMessages.ServiceMessage
import jetbrains.buildServer.messages.serviceMessages.ServiceMessageVisitor

class PlaywrightTestDurationInlayProducer(consoleProperties: JsTestConsoleProperties) : JsTestConsoleProperties.JSTestEventsConverter(consoleProperties) {

  private val project = consoleProperties.project

  override fun processServiceMessage(message: ServiceMessage, visitor: ServiceMessageVisitor) {
    when (message.messageName) {
      "testFailed",
      "testStepFinished",
      "testFinished",
      "testStepStarted" -> {
        // Messages missing column, line or file parse to null and add no inlay.
        message.toLineDurationInfo()?.let { addInlaysAsync(it) }
      }

      "testingStarted" -> {
        val testDurationInlayService = project.service<TestDurationInlayService>()
        testDurationInlayService.removeInlaysForTestFiles()
      }
    }

    // Step events are handled here only and not passed on
    if (message.messageName != "testStepStarted" && message.messageName != "testStepFinished") {
      super.processServiceMessage(message, visitor)
    }
  }

  private fun addInlaysAsync(lineDurationInfo: LineDurationInfo) {
    val testDurationInlayService = project.service<TestDurationInlayService>()
    // The service is looked up now, but invokeLater defers the inlay change to the UI thread.
    invokeLater { testDurationInlayService.addDurationInlay(lineDurationInfo) }
  }

}
