/*
 * User-data key for attaching an in-place generation interaction to a holder.
 */
package com.intellij.ml.llm.core.chat.interactions.inplace

import com.intellij.openapi.util.Key

object AIInteractionUserDataKeys {
  val AI_CODE_GENERATION_INTERACTION_KEY =
    Key<AIInplaceCodeGenerationInteraction>("ai.interaction.codeGeneration")
}
