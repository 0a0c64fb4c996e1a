/*
 * Estimates how many tokens a chat, its function definitions and its function-call choice take for
 * an OpenAI-style model, counting text with a cl100k tokenizer and adding fixed overheads. The
 * companion loads that encoder and builds the counter, which passes it to the base class with an
 * adjuster. countContextTokens adds the inherited count(chat) to the cost of the functions and
 * functionCall parameters. These are decoded first, and function lists go to countFunctionTokens,
 * which walks each schema's properties. countGenerationTokens and count(message) price streamed
 * output and single messages.
 */
package ai.grazie.llm.provider.openai.profile

import ai.grazie.model.cloud.exceptions.badRequest
import ai.grazie.model.llm.chat.LLMChatRole
import ai.grazie.model.llm.chat.function.LLMFunction
import ai.grazie.model.llm.chat.function.LLMFunctionCall
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.chat.v5.LLMChatAssistantMessage
import ai.grazie.model.llm.chat.v5.LLMChatMessage
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.data.stream.LLMStreamFunctionCall
import ai.grazie.model.llm.data.stream.LLMStreamText
import ai.grazie.model.llm.parameters.LLMParameters
import ai.grazie.model.llm.tokens.LLMTokenCounter
import ai.grazie.model.nlp.encoder.TokenCounter
import ai.grazie.nlp.encoder.tiktoken.cl100k.TiktokenCL100KBaseEncoder
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.json.JSON
import ai.grazie.utils.mpp.FromResourceProvider
import ai.grazie.utils.mpp.LoggerFactory
import ai.grazie.utils.mpp.RootDataLoader

import kotlinx.serialization.serializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

public class OpenAILLMTokenCounter(counter: TokenCounter) : LLMTokenCounter(
    counter,
    LLMTokenCounter.Adjuster(OpenAILLMTokenCounterClosure, OpenAILLMTokenCounterClosure2)
) {
    /**
     * Loading suspends because the cl100k base encoder is read through the given loader before the
     * counter can be built.
     */
    public companion object : FromResourceProvider<OpenAILLMTokenCounter> {
        override suspend fun load(loader: RootDataLoader): OpenAILLMTokenCounter {
            val encoder = TiktokenCL100KBaseEncoder.load(loader)
            return OpenAILLMTokenCounter(encoder)
        }
    }

    private val logger = LoggerFactory.create("ai.grazie.llm.provider.openai.profile.OpenAILLMTokenCounter")

    // A chat starting with an assistant message makes the function definitions count as a leading system message
    override suspend fun countContextTokens(chat: LLMChat, parameters: Attributes): Int {
        val messagesTokens = count(chat)
        // Only the first message's role matters; an empty chat gives null here, so the function
        // definitions get no system-message overhead.
        val startsWithAssistantMessage = chat.messages.firstOrNull()?.role == LLMChatRole.Assistant

        return messagesTokens + count(startsWithAssistantMessage, parameters)
    }

    /**
     * Each parameter that is absent contributes 0, so the result is function-definition tokens
     * plus function-call tokens, either of which may be zero.
     */
    private suspend fun count(systemFirst: Boolean, parameters: Attributes): Int {
        // Parameter values given as raw JSON are decoded before use
        val functionTokens = parameters.get(LLMParameters.functions)?.let { value ->
            val raw = if (value is Attributes.Value.Json) {
                // Raw JSON that does not parse as a list of functions is rejected with badRequest
                // instead of being ignored.
                JSON.Default.parseOrNull(serializer<List<LLMFunction>>(), value.value)
                    ?: badRequest("Parameter ${LLMParameters.functions.fqdn} is not valid")
            } else {
                value.value
            }
            raw?.let {
                // A typed value that is not a function list throws IllegalStateException through
                // error.
                it as? List<LLMFunction>
                    ?: error("Parameter value of ${LLMParameters.functions.fqdn} is not within its bounds")
            }
        }?.let { functions ->
            countFunctionTokens(systemFirst, functions)
        } ?: 0
        // A named choice costs its name plus 4, so a 2-token name gives 6.
        val callTokens = parameters.get(LLMParameters.functionCall)?.let { value ->
            val raw = if (value is Attributes.Value.Json) {
                JSON.Default.parseOrNull(serializer<LLMFunctionCall>(), value.value)
                    ?: badRequest("Parameter ${LLMParameters.functionCall.fqdn} is not valid")
            } else {
                value.value
            }
            raw?.let {
                it as? LLMFunctionCall
                    ?: error("Parameter value of ${LLMParameters.functionCall.fqdn} is not within its bounds")
            }
        }?.let { functionCall ->
            when (functionCall) {
                is LLMFunctionCall.Named -> count(functionCall.functionName) + 4
                is LLMFunctionCall.Default -> when (functionCall) {
                    // The auto choice adds nothing and none adds 1; any other default value throws
                    // NotImplementedError.
                    LLMFunctionCall.auto -> 0
                    LLMFunctionCall.none -> 1
                    else -> throw NotImplementedError("Token count for default functionCall: ${functionCall.value} is not implemented")
                }
            }
        } ?: 0

        return functionTokens + callTokens
    }

    /**
     * An empty list still costs 13, or 13 without the extra 3, since that extra applies only when
     * systemFirst and at least one function exist.
     */
    internal suspend fun countFunctionTokens(systemFirst: Boolean, functions: List<LLMFunction>): Int {
        var size = 0
        if (systemFirst && functions.isNotEmpty()) {
            // count for ["functions"] system message
            size += 3
        }

        functions.forEach { function ->
            size += count(function.name)
            size += count(function.description)

            // The schema is parsed with its own JSON instance; a non-object schema or one without
            // a properties object adds only the 11 below.
            function.parameters?.let { parameters ->
                val schema = (parameters.schema.json.parseJsonElement(parameters.schema.content) as? JsonObject)
                    ?.get("properties") as? JsonObject

                schema?.let {
                    // Each property adds its key's tokens. Keys inside it other than type,
                    // description and enum are logged as warnings and add nothing.
                    schema.keys.forEach { key ->
                        size += count(key)

                        (schema[key] as? JsonObject)?.keys?.forEach { childKey ->
                            when (childKey) {
                                "type" -> {
                                    size += 2
                                    // Type and description each cost 2 plus their content, which
                                    // is counted only when it is a JSON string.
                                    size += count(((schema[key] as? JsonObject)?.get(childKey) as? JsonPrimitive).takeIf { it?.isString == true }?.content)
                                }
                                "description" -> {
                                    size += 2
                                    size += count(((schema[key] as? JsonObject)?.get(childKey) as? JsonPrimitive).takeIf { it?.isString == true }?.content)
                                }
                                "enum" -> {
                                    ((schema[key] as? JsonObject)?.get(childKey) as? JsonArray)?.let { values ->
                                        size -= 3
                                        // Each enum starts at -3, then every string entry adds 3
                                        // plus its tokens; with two 1-token entries that is -3 + 4
                                        // + 4 = 5.
                                        values.mapNotNull { it as? JsonPrimitive }.forEach {
                                            if (it.isString) {
                                                size += 3
                                                size += count(it.content)
                                            }
                                        }
                                    }
                                }
                                else -> logger.warning(OpenAILLMTokenCounterCountFunctionTokensClosure3x1x9(childKey))
                            }
                        }
                    }
                }

                // Every function with parameters pays 11, even when its schema could not be read.
                size += 11
            }
        }

        // Added once per call, regardless of how many functions there are.
        size += 13

        return size
    }

    /**
     * Streamed text and streamed function-call content are both priced by their content alone.
     */
    override suspend fun countGenerationTokens(data: LLMStreamData): Int = when (data) {
        is LLMStreamText -> count(data.content)
        is LLMStreamFunctionCall -> count(data.content)
    }

    /**
     * The content and role name are always counted.
     */
    override suspend fun count(message: LLMChatMessage): Int {
        var size = 0

        size += count(message.content)
        size += count(message.role.name)
        if (message is LLMChatAssistantMessage) {
            // An assistant function call adds 1 + name + arguments + 2, so a 3-token name with
            // 10-token arguments adds 16.
            if (message.functionCall != null) {
                size += 1
                val functionCall = message.functionCall!!
                size += count(functionCall.functionName)
                size += count(functionCall.content) + 2
            }
        }

        return size
    }
}
