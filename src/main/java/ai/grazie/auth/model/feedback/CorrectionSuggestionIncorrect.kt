/*
 * Records user feedback that a correction suggestion was wrong, carrying its language, context and
 * extra data, and deriving the reporting service and error type from them.
 */
package ai.grazie.auth.model.feedback

import ai.grazie.gec.model.CorrectionServiceType
import ai.grazie.nlp.langs.Language
import kotlinx.serialization.Serializable

@Serializable
public class CorrectionSuggestionIncorrect(
    override val language: Language,
    override val context: IncorrectSuggestionContext,
    override val data: FeedbackAdditionalData
) : UserFeedback<IncorrectSuggestionContext>() {
    // Defaults to the service that produced the corrected suggestion
    public val service: CorrectionServiceType = this.context.correction.service
    /**
     * Fixed for every instance, so this class always reports an incorrect suggestion.
     */
    override val type: FeedbackErrorType = FeedbackErrorType.INCORRECT_SUGGESTION
}
