/*
 * Hashes PSI content for prompt caching, either as whitespace-free leaf tokens or as the
 * indentation before an offset, and wraps files in smart pointers.
 */
@file:JvmName("PromptCacheIdentityKt")

package com.intellij.ml.llm.completion.inline

import com.intellij.model.Pointer
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SyntaxTraverser
import com.intellij.util.containers.TreeTraversal
import java.util.Objects

internal fun PsiFile.computeIndentHash(offset: Int): Int {
  var start = offset
  val txt = text
  // Moves back over non-newline whitespace only, so for text "\n  x" and offset 3 the hashed span
  // is the two spaces.
  while (start > 0 && txt[start - 1].let { it != '\n' && it != '\r' && it.isWhitespace() })
    start--
  return StringUtil.stringHashCode(txt, start, offset)
}

internal fun SyntaxTraverser<PsiElement>.computeHash(): Int {
  var hash = 0
  // Whitespace leaves are skipped, so changes confined to whitespace elements leave the hash
  // unchanged.
  for (e in expandAndFilter { it !is PsiWhiteSpace }
    .traverse(TreeTraversal.LEAVES_DFS))
    hash = Objects.hash(hash, StringUtil.stringHashCode(e.node?.chars ?: e.text))
  return hash
}

internal fun PsiFile.asReference(): Pointer<PsiFile> = SmartPointerManager.getInstance(project).createSmartPsiElementPointer(this)

internal fun Pointer<PsiFile>.resolve(): PsiFile? = dereference()
