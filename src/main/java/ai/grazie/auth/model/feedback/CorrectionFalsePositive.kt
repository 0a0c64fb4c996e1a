/*
 * Serializable feedback on a correction that was flagged but should not have been.
 */
package ai.grazie.auth.model.feedback

import ai.grazie.gec.model.CorrectionServiceType
import ai.grazie.nlp.langs.Language
import kotlinx.serialization.Serializable

@Serializable
data class CorrectionFalsePositive(
    override val language: Language,
    override val context: FalsePositiveContext,
    override val data: FeedbackAdditionalData
) : UserFeedback<FalsePositiveContext>() {
    /**
     * Taken from the context's correction when the object is built.
     */
    val service: CorrectionServiceType = context.correction.service
    /**
     * Fixed for every instance, since this class always reports a false positive.
     */
    override val type: FeedbackErrorType = FeedbackErrorType.FALSE_POSITIVE
}
