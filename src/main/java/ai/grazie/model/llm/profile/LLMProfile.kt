package ai.grazie.model.llm.profile

import ai.grazie.model.llm.LLMType

/**
 * Configuration branding a model solution like GPT-4o or BERT.
 *
 * @property id The ID of the LLM configuration.
 * @property type Type of the model.
 * @property features Features supported by the profile.
 * @property metadata Metadata corresponding to the profile.
 */
public abstract class LLMProfile(
    public val id: LLMProfileID,
    public val type: LLMType,
    public val features: List<LLMFeature>,
    public val metadata: LLMProfileMetadata? = null
) {
}
