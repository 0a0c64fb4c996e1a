/*
 * Ranks completion candidates by their embedding similarity to the completion context.
 * createPriorityProvider embeds the context once and returns a scorer for plain text.
 * createPsiPriorityProvider turns a PSI element into text and passes it to that scorer. Both
 * return null when no local embedding service is available.
 */
package com.intellij.ml.llm.embeddings

import ai.grazie.emb.FloatTextEmbedding
import com.intellij.ml.llm.completion.inline.PriorityProviderFactory
import com.intellij.ml.llm.completion.inline.logger
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.platform.ml.embeddings.services.LocalArtifactsManager
import com.intellij.platform.ml.embeddings.services.LocalEmbeddingServiceProvider
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.util.PsiTreeUtil

class EmbeddingsPriorityProviderFactory : PriorityProviderFactory {

  override fun downloadArtifactsIfNecessary() {
    runBlockingCancellable {
      LocalArtifactsManager.getInstance().downloadArtifactsIfNecessary()
    }
  }

  override fun createPsiPriorityProvider(completionContext: String): (suspend (PsiElement) -> Double)? {
    val provider = createPriorityProvider(completionContext) ?: return null
    return { element ->
      val namedElement: PsiNamedElement? = PsiTreeUtil.getContextOfType(element, PsiNamedElement::class.java, false);
      val name = namedElement?.name ?: element.text
      provider(name)
    }
  }

  override fun createPriorityProvider(completionContext: String): (suspend (String) -> Double)? {
    val embeddingService = LocalEmbeddingServiceProvider.getInstance().getServiceBlocking()
    if (embeddingService == null) {
      logger.warn(RuntimeException("No embedding service, falling back to levels"))
      return null
    }

    // The context is embedded once, blocking, so each scorer call only has to embed its own
    // candidate text.
    val sourceEmbedding: FloatTextEmbedding = runBlockingCancellable {
      embeddingService.embed(completionContext)
    }

    return { text ->
      val targetEmbedding: FloatTextEmbedding = embeddingService.embed(text)

      // A similarity of 0.9 becomes -0.9, which sorts ahead of 0.2's -0.2 in ascending order.
      val similarity: Float = targetEmbedding.times(sourceEmbedding)
      // Negated so that more similar texts get a lower value
      -similarity.toDouble()
    }
  }
}
