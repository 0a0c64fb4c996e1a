/*
 * Checks which chat intention candidates are listed for a module line of a go.mod require block.
 * The require block and its module lines are hand-written elements. With one line, only the block
 * is offered; with two lines, the line comes first and then the block. Each candidate is read back
 * by dereferencing its pointer.
 */
package com.intellij.ml.llm.go.context

import com.goide.vgo.mod.VgoLanguage
import com.goide.vgo.mod.psi.VgoModuleSpec
import com.goide.vgo.mod.psi.VgoRequireDirective
import com.intellij.lang.Language
import com.intellij.ml.llm.core.chat.context.ChatIntentionCandidatesProvider
import com.intellij.model.Pointer
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.psi.PsiElement
import host.Launcher
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

/** A go.mod `require` block and its module lines, as the Go plug-in's tree would give them. */
class VgoChatIntentionCandidatesProviderTest {
  /**
   * Creates specCount module lines, each with this block as parent. The block reports itself valid
   * and in the go.mod language.
   */
  private class Require(private val project: Project, specCount: Int) : UserDataHolderBase(), VgoRequireDirective {
    val specs = List(specCount) { Spec(this) }
    override fun getModuleSpecList(): List<VgoModuleSpec> = specs
    override fun getProject() = project
    override fun getLanguage(): Language = VgoLanguage.INSTANCE
    override fun isValid() = true
  }

  /**
   * A module line takes its parent and project from the block it was made for.
   */
  private class Spec(private val require: Require) : UserDataHolderBase(), VgoModuleSpec {
    override fun getParent(): PsiElement = require
    override fun getProject() = require.getProject()
    override fun getLanguage(): Language = VgoLanguage.INSTANCE
    override fun isValid() = true
  }

  /**
   * The pointer always gives back the same element. The candidate list must not be null, and each
   * entry is dereferenced for comparison.
   */
  private fun candidatesAt(element: PsiElement): List<PsiElement?> = runBlocking {
    ChatIntentionCandidatesProvider.listChatIntentionCandidates(Pointer { element })!!.map { it.dereference() }
  }

  @Test
  fun `a module line offers itself and its require block, unless it is the block's only line`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val single = Require(project, 1)
    // A block with a single line offers only the block, not the line.
    assertEquals(listOf(single), candidatesAt(single.specs[0]))
    val several = Require(project, 2)
    // The line comes before its block in the list.
    assertEquals(listOf(several.specs[1], several), candidatesAt(several.specs[1]))
  }
}
