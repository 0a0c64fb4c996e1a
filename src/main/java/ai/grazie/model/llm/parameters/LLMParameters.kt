package ai.grazie.model.llm.parameters

import ai.grazie.utils.attributes.Attributes

/**
 * Keys of the request parameters an LLM call may take.
 */
object LLMParameters {
    val Temperature: Attributes.Key.Double = Attributes.Key.Double("llm.parameters.temperature")
    val functions: Attributes.Key.Json = Attributes.Key.Json("llm.parameters.functions")
    @JvmField val Functions: Attributes.Key.Json = functions
    val functionCall: Attributes.Key.Json = Attributes.Key.Json("llm.parameters.function-call")
}
