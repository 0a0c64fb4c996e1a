package ai.grazie.auth.model.feedback

import ai.grazie.nlp.langs.Language

/**
 * A user's report about a correction: the text's [language], what was shown ([context]) and the
 * user's own words ([data]).
 */
abstract class UserFeedback<C> {
    abstract val language: Language
    abstract val context: C
    abstract val data: FeedbackAdditionalData
    abstract val type: FeedbackErrorType
}
