/*
 * Checks the Python chat context provider against project SDKs of two kinds. TestSdk overrides
 * four members: name, type, home path and version. The test sets an SDK and calls collectParts
 * after each change, so each result reflects the SDK set just before it.
 */
package com.intellij.ml.llm.python.context

import com.intellij.ml.llm.core.chat.context.ProjectTechnologiesChatContextProvider
import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.ml.llm.core.chat.session.ChatOrigin
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage.SourceAction
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.projectRoots.SdkTypeId
import com.intellij.openapi.roots.ProjectRootManager
import host.Launcher
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class PyBaseChatContextProviderTest {
  /**
   * The SDK name and its type name are the same given string, so one value decides which kind of
   * SDK the provider sees.
   */
  private class TestSdk(private val typeName: String) : Sdk {
    override fun getName() = typeName
    override fun getSdkType() = object : SdkTypeId {
      override fun getName() = typeName
    }
    override fun getHomePath(): String? = null
    /**
     * The fixed version 3.12.1 appears in the expected version line.
     */
    override fun getVersionString() = "3.12.1"
  }

  @Test
  fun `a Python interpreter gives its version and installed packages, another SDK kind nothing`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val provider = ProjectTechnologiesChatContextProvider.EP_NAME.extensionList.filterIsInstance<PyBaseChatContextProvider>().single()
    fun collectParts() = runBlocking { provider.collectParts(project, ChatCreationContext(ChatOrigin.AIAssistantTool, SourceAction.CUSTOM_CHAT)) }

    // With the type name JavaSDK, the provider gives an empty list.
    ProjectRootManager.getInstance(project).projectSdk = TestSdk("JavaSDK")
    assertEquals(emptyList<String>(), collectParts())
    // With the name Python SDK, the provider gives a version line and a package line.
    ProjectRootManager.getInstance(project).projectSdk = TestSdk("Python SDK")
    // The package-manager stand-in reads no interpreter, so no package is installed.
    assertEquals(listOf("Python 3.12.1 language.", "Installed packages: []."), collectParts())
  }
}
