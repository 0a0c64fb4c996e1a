/*
 * Gives compose path values completion but no checks. Completion reuses the file references that
 * the path reference provider builds for the typed text.
 */
package com.intellij.docker.composeFile.model

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.docker.composeFile.ComposeFilePathReferenceProvider
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiReference
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference
import org.jetbrains.yaml.meta.model.CompletionContext
import org.jetbrains.yaml.psi.YAMLScalar

/**
 * A path relative to the compose file; completion offers the entries of the folder the typed path
 * leads to, as the provider's references see them.
 */
open class LocalPathReferenceType(name: String, private val referenceProvider: ComposeFilePathReferenceProvider) : ComposeScalarType(name) {
  /**
   * Left empty, so any text is accepted and no problem is reported.
   */
  override fun doValidateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
  }

  override fun getValueLookups(insertedScalar: YAMLScalar, completionContext: CompletionContext?): MutableList<LookupElement> {
    val references = mutableListOf<PsiReference>()
    val path = insertedScalar.textValue
    // References are built for the whole text value, starting at offset 0, and collected into the
    // list.
    referenceProvider.createReferences(insertedScalar, 0, path, references, true)
    // Only the last reference is completed. If there is no reference, or the last one is not a
    // FileReference, the list is empty.
    val last = references.lastOrNull() as? FileReference ?: return mutableListOf()
    // Only variants that are PsiFileSystemItem are kept, and each one is offered by its bare name.
    return last.variants
      .filterIsInstance<PsiFileSystemItem>()
      .mapTo(mutableListOf()) { LookupElementBuilder.create(it.name) }
  }
}
