/*
 * Finds the Java version chat context provider among the project-technology providers and checks
 * the lines it gives. There is no line without an SDK, and a Java-type project SDK gives the
 * running JDK's feature version. There is no line for a chat started from a Python file, nor for
 * an SDK of another kind. Each call builds a custom-chat creation context with an optional source
 * file.
 */
package com.intellij.ml.llm.java

import com.intellij.ml.llm.core.chat.context.ProjectTechnologiesChatContextProvider
import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.ml.llm.core.chat.session.ChatOrigin
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage.SourceAction
import com.intellij.openapi.projectRoots.JavaSdkType
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.projectRoots.SdkTypeId
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import host.Launcher
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class JavaVersionInformationChatContextProviderTest {
  /**
   * The SDK takes its name from its type and has no home path or version string.
   */
  private class TestSdk(private val type: SdkTypeId) : Sdk {
    override fun getName() = type.name
    override fun getSdkType() = type
    override fun getHomePath(): String? = null
    override fun getVersionString(): String? = null
  }

  /**
   * Being a JavaSdkType is what marks this SDK type as Java.
   */
  private object JavaSdk : SdkTypeId, JavaSdkType {
    override fun getName() = "JavaSDK"
  }

  @Test
  fun `a Java project SDK gives the language level's version, another SDK kind or a chat from another language's file none`(@TempDir folder: Path) {
    val path = Files.writeString(folder.resolve("calc.py"), "x = 1\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // The provider is picked by its simple class name, and single() requires exactly one such
    // provider.
    val provider = ProjectTechnologiesChatContextProvider.EP_NAME.extensionList.single { it.javaClass.simpleName == "JavaVersionInformationChatContextProvider" }
    // With no source path, the context carries a null file; otherwise the file is looked up
    // through the host's file system.
    fun collectParts(sourceFile: Path? = null) = runBlocking {
      val file = sourceFile?.let { PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(it)!!) }
      provider.collectParts(project, ChatCreationContext(ChatOrigin.AIAssistantTool, SourceAction.CUSTOM_CHAT, file))
    }

    // Neither a project SDK nor a module SDK: no line.
    assertEquals(emptyList<String>(), collectParts())
    ProjectRootManager.getInstance(project).projectSdk = TestSdk(JavaSdk)
    // The stand-in project's language level is the running JDK's.
    assertEquals(listOf("Java SDK version ${Runtime.version().feature()}."), collectParts())
    // A chat from calc.py gives no line even though the project SDK is Java.
    assertEquals(emptyList<String>(), collectParts(path))
    // This SDK type is not a JavaSdkType, so no version line is produced.
    ProjectRootManager.getInstance(project).projectSdk = TestSdk(object : SdkTypeId {
      override fun getName() = "Python SDK"
    })
    assertEquals(emptyList<String>(), collectParts())
  }
}
