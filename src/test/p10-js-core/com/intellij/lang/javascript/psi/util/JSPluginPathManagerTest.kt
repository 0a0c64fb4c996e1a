/*
 * Checks that JSPluginPathManager finds a packaged resource as a file, reports a missing path with
 * an IOException naming it, and that runWithTimeout returns its block's value.
 */
package com.intellij.lang.javascript.psi.util

import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import java.io.IOException

/**
 * Plug-in resource lookup, and running a block under a timeout.
 */
class JSPluginPathManagerTest {
  @Test
  fun packagedResourceIsFound() {
    val file = JSPluginPathManager.getPluginResourceOrSource(javaClass, "messages/JavaScriptBundle.properties", "javascript/resources")
    assertTrue(file.isFile)
    assertEquals("JavaScriptBundle.properties", file.name)
  }

  @Test
  fun missingResourceFails() {
    val e = assertThrows(IOException::class.java) {
      JSPluginPathManager.getPluginResourceOrSource(javaClass, "no/such/resource.txt", null)
    }
    assertEquals("Cannot find no/such/resource.txt", e.message)
  }

  @Test
  fun blockRunsToTheEndWithoutUi() {
    // The block sleeps 50 ms and ends in "done", the value runWithTimeout must hand back.
    assertEquals("done", runWithTimeout(1) { Thread.sleep(50); "done" })
  }
}
