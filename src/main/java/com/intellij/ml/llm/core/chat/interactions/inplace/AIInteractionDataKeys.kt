/*
 * Action data key used to expose the current in-place generation interaction to actions.
 */
package com.intellij.ml.llm.core.chat.interactions.inplace

import com.intellij.openapi.actionSystem.DataKey

object AIInteractionDataKeys {
  val AI_CODE_GENERATION_INTERACTION_KEY: DataKey<AIInplaceCodeGenerationInteraction> =
    DataKey.create<AIInplaceCodeGenerationInteraction>("ai.interaction.codeGeneration")
}
