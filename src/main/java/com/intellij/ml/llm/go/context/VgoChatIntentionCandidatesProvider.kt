/*
 * Finds the go.mod elements around the caret that a chat AI action may target, ordered innermost
 * first. It walks the caret element and its ancestors and keeps directive and entry nodes. A
 * candidate is dropped when the next candidate above it is a directive holding exactly one entry.
 * The outermost candidate is always kept. Results are wrapped in smart pointers inside one read
 * action.
 */
package com.intellij.ml.llm.go.context

import com.goide.vgo.mod.VgoLanguage
import com.intellij.ml.llm.core.chat.context.ChatIntentionCandidatesProvider
import com.intellij.model.Pointer
import com.intellij.openapi.application.readAction
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.util.parents
import com.intellij.util.containers.sequenceOfNotNull
import com.goide.vgo.mod.psi.VgoExcludeDirective
import com.goide.vgo.mod.psi.VgoGoVersionDirective
import com.goide.vgo.mod.psi.VgoModuleDirective
import com.goide.vgo.mod.psi.VgoModuleSpec
import com.goide.vgo.mod.psi.VgoReplaceDirective
import com.goide.vgo.mod.psi.VgoReplacement
import com.goide.vgo.mod.psi.VgoRequireDirective
import com.goide.vgo.mod.psi.VgoRetractDirective
import com.goide.vgo.mod.psi.VgoRetractSpec
import com.goide.vgo.mod.psi.VgoToolchainDirective
import com.goide.vgo.mod.psi.VgoUseDirective

class VgoChatIntentionCandidatesProvider : ChatIntentionCandidatesProvider {
  override suspend fun listChatIntentionCandidates(elementAtCaret: Pointer<PsiElement>): List<Pointer<PsiElement>>? = readAction {
    // Returns null, not an empty list, when the pointer no longer resolves, the language is not
    // go.mod, or no candidate is found.
    val element = elementAtCaret.dereference() ?: return@readAction null

    if (element.language !is VgoLanguage)
      return@readAction null

    val manager = SmartPointerManager.getInstance(element.project)

    // The sequence runs from the caret element outward, so its first item is the innermost
    // candidate.
    val possibleCandidates = element.parents(withSelf = true).filter { it.canBeSelectedForAIAction() }

    val topLevelCandidate = possibleCandidates.lastOrNull()

    // Example: the caret is in the only spec of a require directive, giving the pair (spec,
    // directive). That directive holds one spec, so the spec is dropped.
    val filteredCandidatesBelowTopLevel = possibleCandidates.zipWithNext()
      .filterNot { (_, parent) -> parent.shouldBePreferedOverChild() }
      .map { (candidate, _) -> candidate }

    // The outermost candidate is never the first item of a pair, so it is appended here. With no
    // candidates, nothing is added. In the example above, the result is just the directive.
    val candidates = (filteredCandidatesBelowTopLevel + sequenceOfNotNull(topLevelCandidate))

    // toList evaluates the lazy sequence while the read action is still held.
    candidates.map { manager.createSmartPsiElementPointer(it) }.toList().takeIf { it.isNotEmpty() }
  }
}

/**
 * Qualifying nodes are the directives plus their module spec, replacement and retract spec
 * entries. Any other node, including the file itself, is not a candidate.
 */
private fun PsiElement.canBeSelectedForAIAction(): Boolean {
    return this is VgoModuleSpec ||
            this is VgoReplacement ||
            this is VgoRetractSpec ||
            this is VgoModuleDirective ||
            this is VgoRequireDirective ||
            this is VgoGoVersionDirective ||
            this is VgoToolchainDirective ||
            this is VgoUseDirective ||
            this is VgoReplaceDirective ||
            this is VgoExcludeDirective ||
            this is VgoRetractDirective
}

// A directive holding exactly one entry is selected instead of that entry.
internal fun PsiElement.shouldBePreferedOverChild(): Boolean {
    // Module, go and toolchain directives have no entry list here, so they fall to the else branch
    // and return false.
    when (val element = this) {
        is VgoRetractDirective -> {
            return element.retractSpecList.size == 1
        }
        is VgoUseDirective -> {
            return element.moduleSpecList.size == 1
        }

        is VgoRequireDirective -> {
            return element.moduleSpecList.size == 1
        }
        is VgoReplaceDirective -> {
            return element.replacementList.size == 1
        }
        is VgoExcludeDirective -> {
            return element.moduleSpecList.size == 1
        }
        else -> return false
    }
}
