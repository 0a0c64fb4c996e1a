/*
 * Sealed root for streamed LLM output; subclasses must share this package and module.
 */
package ai.grazie.model.llm.data.stream

import ai.grazie.model.llm.data.LLMData

sealed class LLMStreamData : LLMData()
