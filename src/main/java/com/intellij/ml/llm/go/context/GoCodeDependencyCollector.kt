package com.intellij.ml.llm.go.context

import com.goide.GoLanguage
import com.intellij.ml.llm.core.chat.context.traverser.ChatAttachmentWithSourcePosition
import com.intellij.ml.llm.core.chat.context.traverser.CodeDependencyCollector
import com.intellij.ml.llm.core.chat.context.traverser.InitialSymbol
import com.intellij.ml.llm.core.chat.services.AIAssistantServiceScope
import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

/**
 * Go implementation that adds related code (resolved references, the enclosing top-level item,
 * methods and usages) to a chat attachment; returns an empty list when disabled by registry or
 * when the element is not Go.
 */
class GoCodeDependencyCollector : CodeDependencyCollector {
  override suspend fun collectDependencies(chatAttachmentWithSourcePosition: ChatAttachmentWithSourcePosition): Collection<ChatAttachmentWithSourcePosition> {
    if (!Registry.`is`("llm.chat.context.with.dependencies.go")) return emptyList()
 
    val project: Project = readAction {
      chatAttachmentWithSourcePosition.psiElementPointer.dereference()?.let {
        // A dereferenced element in another language yields null for the whole read action, so the
        // method returns an empty list.
        if (it.language !is GoLanguage) return@readAction null
        return@let it.project
      }
    } ?: return emptyList()
 
    val scope: CoroutineScope = AIAssistantServiceScope.getScope(project)
    // will always return something
    val usagesDeferred: Deferred<Collection<ChatAttachmentWithSourcePosition>> = when (chatAttachmentWithSourcePosition.type) {
      is InitialSymbol, is TopLevelSymbol -> {
        // Usage search starts first on the project service scope so it runs concurrently with the
        // reference resolution below; it is awaited last, bounded by the five second timeout and
        // ten usages.
        scope.async {
          collectUsagesWithTimeout(
            timeout = 5.seconds,
            project,
            chatAttachmentWithSourcePosition,
            numberOfUsagesThreshold = 10
          )
        }
      }
      else -> CompletableDeferred(emptyList())
    }

    val resolvedActions = collectAndResolveReferencesTo(project, chatAttachmentWithSourcePosition)
    val structItems = if(chatAttachmentWithSourcePosition.type is InitialSymbol) {
      collectTopLevelItem(chatAttachmentWithSourcePosition)
    } else {
      null
    }
    // Initial symbols get their top-level item instead of these methods, so the two lists are
    // never both filled.
    val longTypeMethods = if(chatAttachmentWithSourcePosition.type is InitialSymbol) {
      emptyList()
    } else {
      collectLongTypeMethods(chatAttachmentWithSourcePosition)
    }

    return listOfNotNull(structItems) + resolvedActions + longTypeMethods + usagesDeferred.await()
  }

}
