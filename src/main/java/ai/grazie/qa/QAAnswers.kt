package ai.grazie.qa

import kotlinx.serialization.Serializable

@Serializable
data class QAAnswers(val answers: List<Answer>) {
    /**
     * One answer and the documents it comes from.
     */
    @Serializable
    data class Answer(val text: String, val sources: List<String> = emptyList())
}
