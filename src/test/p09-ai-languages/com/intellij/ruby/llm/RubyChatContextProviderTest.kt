/*
 * Tests the Ruby entries that the Ruby chat context provider adds to the project-technologies
 * list. parts writes an optional Gemfile.lock, launches a project on the folder, sets a hand-made
 * Ruby SDK carrying the given additional data, and collects the provider's strings. The language
 * and version-manager lines come from that data, the dependency line from the lock file.
 */
package com.intellij.ruby.llm

import com.intellij.ml.llm.core.chat.context.ProjectTechnologiesChatContextProvider
import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.ml.llm.core.chat.session.ChatOrigin
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage.SourceAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.projectRoots.SdkAdditionalData
import com.intellij.openapi.projectRoots.SdkTypeId
import com.intellij.openapi.roots.ProjectRootManager
import host.Launcher
import kotlinx.coroutines.runBlocking
import org.jetbrains.plugins.ruby.ruby.sdk.RbConfig
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData
import org.jetbrains.plugins.ruby.version.management.RubyVersionManagerHandlerBase
import org.jetbrains.plugins.ruby.version.management.RubyVersionManagerSdkData
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/** The Ruby part of the chat's project technologies line, through the registered provider. */
class RubyChatContextProviderTest {
  /**
   * A minimal Sdk; the expected lines use only the data passed in, not its fixed name or version
   * string.
   */
  private fun rubySdk(data: SdkAdditionalData) = object : Sdk {
    override fun getName() = "ruby-3.2.2"
    override fun getSdkType() = SdkTypeId { "RUBY_SDK" }
    override fun getHomePath() = "/usr"
    override fun getVersionString() = "ruby 3.2.2p53"
    override fun getSdkAdditionalData() = data
  }

  /**
   * The lock is written before the project opens on the folder; with no data the project gets no
   * SDK.
   */
  private fun parts(folder: Path, gemfileLock: String?, data: SdkAdditionalData?): List<String>? {
    if (gemfileLock != null) Files.writeString(folder.resolve("Gemfile.lock"), gemfileLock)
    val project: Project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    if (data != null) ProjectRootManager.getInstance(project).projectSdk = rubySdk(data)
    val provider = ProjectTechnologiesChatContextProvider.EP_NAME.extensionList.filterIsInstance<RubyChatContextProvider>().single()
    return runBlocking { provider.collectParts(project, ChatCreationContext(ChatOrigin.AIAssistantTool, SourceAction.CUSTOM_CHAT)) }
  }

  /**
   * The version comes from RUBY_PROGRAM_VERSION: an empty RbConfig gives no lines although the SDK
   * still reports "ruby 3.2.2p53".
   */
  private val rbConfig = RbConfig(mapOf("RUBY_PROGRAM_VERSION" to "3.2.2"))

  @Test
  fun `a Ruby project gives its language, version manager and locked gems`(@TempDir folder: Path) {
    // Only the spec entries count: rake's nested "rack (>= 1.0)" and the DEPENDENCIES section add
    // no gems, giving "rack: 3.0.8, rake: 13.0.6".
    val lock = "GEM\n  remote: https://rubygems.org/\n  specs:\n    rack (3.0.8)\n    rake (13.0.6)\n      rack (>= 1.0)\n\nDEPENDENCIES\n  rake\n"
    // The rbenv handler yields the version-manager line.
    val data = RubySdkAdditionalData(rbConfig, RubyVersionManagerSdkData(RubyVersionManagerHandlerBase("rbenv")))
    assertEquals(listOf("Ruby 3.2.2 language", "rbenv version manager that should use it to manage rubies",
                        "Project ruby dependencies are: rack: 3.0.8, rake: 13.0.6"), parts(folder, lock, data))
  }

  @Test
  fun `no Ruby SDK or an empty RbConfig gives nothing, no Gemfile lock gives no gems line`(@TempDir folder: Path) {
    // Each case runs in its own subfolder; with no SDK at all the list is empty.
    assertEquals(emptyList<String>(), parts(folder.resolve("a").also(Files::createDirectories), null, null))
    assertEquals(emptyList<String>(), parts(folder.resolve("b").also(Files::createDirectories), null, RubySdkAdditionalData(RbConfig(mapOf()), null)))
    // With a version but no manager the second entry is "system ruby", and with no lock there is
    // no dependency line.
    assertEquals(listOf("Ruby 3.2.2 language", "system ruby"), parts(folder.resolve("c").also(Files::createDirectories), null, RubySdkAdditionalData(rbConfig, null)))
  }

  @Test
  fun `over 200 gems keep the popular ones first and fill up to 200`(@TempDir folder: Path) {
    // 211 gems: gem1 to gem210 in order, then rails last.
    val lock = "GEM\n  specs:\n" + (1..210).joinToString("") { "    gem$it (1.0)\n" } + "    rails (7.1.0)\n"
    val line = parts(folder, lock, RubySdkAdditionalData(rbConfig, null))!!.last().removePrefix("Project ruby dependencies are: ").split(", ")
    assertEquals(200, line.size)
    // Rails moves to the front, then gems keep lock order; 1 + 199 entries makes 200, so gem200 to
    // gem210 are dropped.
    assertEquals(listOf("rails: 7.1.0", "gem1: 1.0"), line.take(2))
    assertEquals("gem199: 1.0", line.last())
  }
}
