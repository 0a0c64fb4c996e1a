/*
 * Checks the source hashes that decide whether a cached prompt answer still fits. A small PSI file
 * of word and whitespace leaves is built in memory, and the source is taken at a caret offset. The
 * pre, post and indent hashes are compared across reformatting, an edited word and a changed
 * indent on the caret line.
 */
package com.intellij.ml.llm.completion.inline

import com.intellij.openapi.fileTypes.PlainTextLanguage
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.source.DummyHolder
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl
import com.intellij.psi.tree.IElementType
import host.HostProject
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class PromptCacheIdentityTest {
  @TempDir
  lateinit var dir: Path

  /**
   * Element type for the word leaves; whitespace leaves come from PsiWhiteSpaceImpl.
   */
  private val word = IElementType("WORD", PlainTextLanguage.INSTANCE)

  /** A file of words and whitespace: each even part a word, each odd part whitespace. */
  private fun file(vararg parts: String): PsiFile {
    // A dummy holder gives an in-memory PSI file with no document or file on disk behind it.
    val holder = DummyHolder(PsiManager.getInstance(HostProject(dir)), null, PlainTextLanguage.INSTANCE)
    parts.forEachIndexed { i, part -> holder.treeElement.rawAddChildren(if (i % 2 == 0) LeafPsiElement(word, part) else PsiWhiteSpaceImpl(part)) }
    return holder
  }

  @Test
  fun `the cache source ignores reformatting around the caret but not edits or the caret line's indent`() {
    // "val a\nb" with the caret at 6, the start of the "b" line.
    val source = PromptCacheIdentity.createSource(file("val", " ", "a", "\n", "b"), 6)
    // Three spaces after "val" move the same position to offset 8, and all three hashes stay
    // equal.
    val reformatted = PromptCacheIdentity.createSource(file("val", "   ", "a", "\n", "b"), 8)
    assertEquals(source.preHash, reformatted.preHash)
    assertEquals(source.postHash, reformatted.postHash)
    assertEquals(source.indentHash, reformatted.indentHash)

    // Changing the word before the caret alters only the hash of the text before it.
    val edited = PromptCacheIdentity.createSource(file("val", " ", "c", "\n", "b"), 6)
    assertNotEquals(source.preHash, edited.preHash)
    assertEquals(source.postHash, edited.postHash)

    // "val a\n  b" with the caret at 8 before "b": the caret line now has a two-space indent.
    val indented = PromptCacheIdentity.createSource(file("val", " ", "a", "\n  ", "b"), 8)
    assertNotEquals(source.indentHash, indented.indentHash)
  }
}
