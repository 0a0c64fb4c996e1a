/*
 * Builds chat context for a Kotlin selection: a read action resolves the pointer, requires both
 * the file and the selected element to be Kotlin, and wraps the target text in a markdown snippet.
 * The snippet's token count decides whether a selected class is swapped, for internal use only,
 * for a form built by ClassContextProvider. Related code attachments are then bundled with both
 * texts into a ChatCodeDescription.
 */
package com.intellij.ml.llm.kotlin.context

import com.intellij.ml.llm.context.ClassContextProvider
import com.intellij.ml.llm.core.chat.context.ChatCodeDescription
import com.intellij.ml.llm.core.chat.context.CodeContextProvider
import com.intellij.ml.llm.core.chat.context.logger
import com.intellij.ml.llm.core.chat.context.wrapCodeIntoMarkdownSnippet
import com.intellij.ml.llm.core.chat.context.traverser.CodeDependencyCollector
import com.intellij.ml.llm.core.tokenizer.TokenizerAccessPointService
import com.intellij.ml.llm.intentions.chat.ChatIntentionTarget
import com.intellij.model.Pointer
import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import org.jetbrains.kotlin.idea.KotlinLanguage
import org.jetbrains.kotlin.psi.KtClass

class KotlinCodeContextProvider : CodeContextProvider {

  override suspend fun collectCodeContext(
    project: Project,
    pointer: Pointer<out ChatIntentionTarget>
  ): ChatCodeDescription? {
    // A pair of nulls means the pointer no longer resolves or the file or element is not Kotlin.
    val (displayCode, elementToExplain) = readAction<Pair<String?, PsiElement?>> {
      val target = pointer.dereference() ?: return@readAction null to null

      if (target.file.language !is KotlinLanguage) return@readAction null to null
      val elementToExplain = target.selectedElement
      if (elementToExplain.language !is KotlinLanguage) return@readAction null to null

      val languageDisplayName = elementToExplain.language.displayName
      val displayCode = wrapCodeIntoMarkdownSnippet(languageDisplayName, target.text)
      return@readAction displayCode to elementToExplain
    }
    // Returning null here means this provider supplies no context for the target.
    if (displayCode == null) return null

    // Stays identical to the displayed snippet unless the compression branch below replaces it.
    var internalCode = displayCode

    val tokenizer = TokenizerAccessPointService.getInstance().getTokenizer()
    val displayCodeTokensCount = tokenizer.count(displayCode)
    logger.info("Selected code has $displayCodeTokensCount tokens")
    // Large classes are sent in a compressed form without method bodies
    if(displayCodeTokensCount > 3000 && elementToExplain is KtClass) {
      // The branch fires only for a KtClass above 3000 tokens: 3001 tokens triggers it, while
      // exactly 3000 keeps the full text.
      internalCode = readAction {
        val clazzRepresentationWithoutMethodBodies = ClassContextProvider(false).from(elementToExplain)
        clazzRepresentationWithoutMethodBodies.toQuery()
      }
      logger.info("Internal code has ${tokenizer.count(internalCode)} after compression")
    }


    // A non-null displayCode was always set together with elementToExplain, so this is the
    // selected element.
    val relatedCodeAttachments = CodeDependencyCollector.collectRelatedCodeAttachments(elementToExplain)

    // The user sees displayCode, while internalCode is the possibly shortened text.
    return ChatCodeDescription(
      displayCode,
      internalCode,
      relatedCodeAttachments
    )
  }
}
