/*
 * Offers completion for build paths that may only name folders.
 */
package com.intellij.docker.composeFile.model

import com.intellij.codeInsight.lookup.AutoCompletionPolicy
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.docker.composeFile.ComposeFilePathReferenceProvider
import com.intellij.icons.AllIcons
import org.jetbrains.yaml.meta.model.CompletionContext
import org.jetbrains.yaml.psi.YAMLScalar

/**
 * The provider is limited to folders, so files are left out of its suggestions.
 */
class LocalFolderReferenceType(name: String) : LocalPathReferenceType(name, ComposeFilePathReferenceProvider().withOnlyFolders(true)) {
  override fun getValueLookups(insertedScalar: YAMLScalar, completionContext: CompletionContext?): MutableList<LookupElement> {
    val result = mutableListOf<LookupElement>()
    // "." stands for the current directory. The ALWAYS_AUTOCOMPLETE policy lets it be inserted
    // without showing the popup when it is the only choice.
    val homeDirLookupElement = LookupElementBuilder.create(".").withIcon(AllIcons.Nodes.Folder).withAutoCompletionPolicy(AutoCompletionPolicy.ALWAYS_AUTOCOMPLETE)
    result.add(homeDirLookupElement)
    // The provider's folder suggestions follow ".", so the current directory always comes first in
    // the list.
    val refProviderLookups: List<LookupElement> = super.getValueLookups(insertedScalar, completionContext)
    result.addAll(refProviderLookups)
    return result
  }
}
