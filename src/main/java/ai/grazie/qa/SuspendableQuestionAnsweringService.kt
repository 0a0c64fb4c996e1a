package ai.grazie.qa

import ai.grazie.model.llm.profile.LLMProfileID
import kotlinx.coroutines.flow.Flow

/**
 * Answers a question from a documentation source, at most [size] answers.
 */
interface SuspendableQuestionAnsweringService {
    suspend fun answer(query: String, size: Int, dataSource: String, profile: LLMProfileID? = null, context: String? = null): QAAnswers

    suspend fun answerStream(query: String, size: Int, dataSource: String, profile: LLMProfileID? = null, context: String? = null): Flow<QAAnswersChunk>
}
