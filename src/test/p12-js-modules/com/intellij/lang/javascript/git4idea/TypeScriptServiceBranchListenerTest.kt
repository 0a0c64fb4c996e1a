/*
 * Registers a language-service provider whose only service is a proxy TypeScriptService. It then
 * publishes a branch switch on the project's message bus and checks that the service was restarted
 * exactly once, with true. The extension is removed in finally so that it does not outlive the
 * test.
 */
package com.intellij.lang.javascript.git4idea

import com.intellij.lang.javascript.service.JSLanguageService
import com.intellij.lang.javascript.service.JSLanguageServiceProvider
import com.intellij.lang.typescript.compiler.TypeScriptService
import com.intellij.openapi.vcs.BranchChangeListener
import com.intellij.openapi.vfs.VirtualFile
import host.Launcher
import host.Registry
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.lang.reflect.Proxy
import java.nio.file.Path
import javax.swing.SwingUtilities

class TypeScriptServiceBranchListenerTest {
  @Test
  fun `a branch switch published on the project's bus restarts its TypeScript services`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val restarts = mutableListOf<Boolean>()
    // a TypeScript service that only records its restarts
    val service = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(TypeScriptService::class.java)) { _, method, args ->
      if (method.name == "restart") restarts += args[0] as Boolean
      null
    } as TypeScriptService
    val provider = object : JSLanguageServiceProvider {
      override fun getAllServices(): List<JSLanguageService> = listOf(service)
      override fun isHighlightingCandidate(file: VirtualFile) = false
    }
    Registry.registerExtension("JavaScript.languageServiceProvider", provider)
    try {
      // A sync publisher hands each event to the subscribers before the call returns, so restarts
      // is complete once invokeAndWait ends.
      val publisher = project.messageBus.syncPublisher(BranchChangeListener.VCS_BRANCH_CHANGED)
      SwingUtilities.invokeAndWait {
        // willChange is sent before hasChanged, as a real switch would send them.
        publisher.branchWillChange("feature")
        publisher.branchHasChanged("feature")
      }
      // One restart covers the whole switch, not one per event.
      assertEquals(listOf(true), restarts)
    }
    finally {
      Registry.unregisterExtension("JavaScript.languageServiceProvider", provider)
    }
  }
}
