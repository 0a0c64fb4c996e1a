/*
 * Falls back to suggesting an element's current name during rename, but only when no other
 * registered provider supplies any suggestion.
 */
package com.intellij.ml.llm.refactorings

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.codeStyle.SuggestedNameInfo
import com.intellij.refactoring.rename.NameSuggestionProvider

class DefaultNameSuggestionProvider : NameSuggestionProvider {
    override fun getSuggestedNames(element: PsiElement, nameSuggestionContext: PsiElement?, result: MutableSet<String>): SuggestedNameInfo? {
        // If no suggestions are found by other providers, add the old name to the set
        if (result.isEmpty() && !hasSuggestionsFromOtherProviders(element, nameSuggestionContext)) {
            (element as? PsiNamedElement)?.let {
                // Null or empty names are never added.
                it.name?.takeIf { it.isNotEmpty() }?.let { result.add(it) }
            }
        }
        // NULL_INFO is returned whether or not a name was added.
        return SuggestedNameInfo.NULL_INFO
    }

    /**
     * Queries the other providers into a throwaway set and stops at the first one that adds
     * anything, so those providers run again outside their normal pass.
     */
    private fun hasSuggestionsFromOtherProviders(element: PsiElement, nameSuggestionContext: PsiElement?): Boolean {
        val suggestions = mutableSetOf<String>()
        for (provider in NameSuggestionProvider.EP_NAME.extensionList) {
            // Skipping this instance keeps it from calling itself recursively.
            if (provider != this) {
                provider.getSuggestedNames(element, nameSuggestionContext, suggestions)
                if (suggestions.isNotEmpty()) {
                    return true
                }
            }
        }
        return false
    }
}
