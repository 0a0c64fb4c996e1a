/*
 * Supplies tilde-prefixed completion for the first segment of a stylesheet import path. As a
 * synthetic file-system item it has no parent and no children, and it resolves nothing. Its only
 * output is a set of lookup entries naming directories inside the provider's additional contexts,
 * which are fetched on each getVariants call.
 */
package com.intellij.lang.javascript.frameworks.modules.langs

import com.intellij.codeInsight.completion.PrioritizedLookupElement
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.css.resolve.StylesheetFileReference
import com.intellij.psi.impl.SyntheticFileSystemItem
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceResolver
import com.intellij.psi.search.PsiElementProcessor
import com.intellij.psi.util.PsiUtilCore
import java.util.Objects

class TildeFileSystemItemCompletion(
  project: Project,
  private val contextFile: VirtualFile,
  private val contextsProvider: AdditionalContextsProvider
) : SyntheticFileSystemItem(project), FileReferenceResolver {

  override fun getParent(): PsiFileSystemItem? = null

  override fun getName(): String = "<Tilde>"

  override fun getVirtualFile(): VirtualFile = contextFile

  override fun processChildren(processor: PsiElementProcessor<in PsiFileSystemItem>): Boolean = true

  override fun resolveFileReference(reference: FileReference, name: String): PsiFileSystemItem? = null

  override fun getVariants(reference: FileReference): Collection<Any> {
    // Only the first segment of a stylesheet reference gets variants, and any other reference gets
    // none.
    if (reference is StylesheetFileReference && reference.index == 0) {
      // If the reference's element has no backing virtual file, no variants are offered.
      val context = PsiUtilCore.getVirtualFile(reference.element) ?: return listOf()

      val additionalContexts = this.contextsProvider.get()
      // Entries are collected in a set, so equal lookup entries are not repeated.
      val variants = mutableSetOf<LookupElement>()

      for (elem in additionalContexts) {
        for (file in elem.children) {
          // Null entries, names starting with a dot and plain files are skipped, so only those
          // directories are offered.
          if (file == null || StringUtil.startsWithChar(file.name, '.') || !file.isDirectory) continue
          // Each entry inserts ~name, so a directory named styles becomes ~styles, and the
          // priority of -1.0 ranks it below entries with the default priority.
          variants += PrioritizedLookupElement.withPriority(LookupElementBuilder.create(file, "~" + file.name), -1.0)
        }
      }

      return variants
    }

    return listOf()
  }


  /**
   * Equality rests on the project, the context file and the provider, so two instances built over
   * the same inputs match.
   */
  override fun equals(other: Any?): Boolean {
    return other is TildeFileSystemItemCompletion &&
           other.project == project &&
           other.contextFile == contextFile &&
           other.contextsProvider == contextsProvider
  }

  override fun hashCode(): Int {
    return Objects.hash(project, contextFile, contextsProvider)
  }

  interface AdditionalContextsProvider {
    fun get(): Collection<VirtualFile>
  }

  /**
   * As a data class, two providers over equal collections are equal, which keeps the enclosing
   * item's equality and hash consistent.
   */
  data class AdditionalContextsProviderData(private val collection: Collection<VirtualFile>) : AdditionalContextsProvider {
    override fun get(): Collection<VirtualFile> = collection
  }

}
