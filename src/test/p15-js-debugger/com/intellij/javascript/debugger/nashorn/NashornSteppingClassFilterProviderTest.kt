/*
 * Checks, in a started host, that the registered Nashorn class-filter provider's stepping filters
 * include the patterns for Nashorn's internal runtime and API packages.
 */
package com.intellij.javascript.debugger.nashorn

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.ui.classFilter.DebuggerClassFilterProvider
import host.Launcher
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files

class NashornSteppingClassFilterProviderTest {
  @Test
  fun `the registered stepping filters keep Step Into out of Nashorn's runtime and API`() {
    Launcher.run(arrayOf(Files.createTempDirectory("nashorn").toString())) {}
    val provider = ExtensionPointName<DebuggerClassFilterProvider>("com.intellij.debuggerClassFilterProvider").extensionList
      .single { it is NashornSteppingClassFilterProvider }
    val patterns = provider.filters.map { it.pattern }
    // containsAll lets the provider keep other patterns too; the full pattern list is the failure
    // message.
    assertTrue(patterns.containsAll(listOf("jdk.nashorn.internal.runtime.*", "jdk.nashorn.api.*")), patterns.toString())
  }
}
