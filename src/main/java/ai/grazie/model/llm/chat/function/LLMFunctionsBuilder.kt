/*
 * Builds one LLMFunction from each DSL block passed to function and collects them in call order
 * for build.
 */
package ai.grazie.model.llm.chat.function

public class LLMFunctionsBuilder {
    private val functions = mutableListOf<LLMFunction>()

    public fun function(block: LLMFunction.Builder.() -> Unit) {
        functions.add(LLMFunction.Builder().apply(block).build())
    }

    public fun build(): List<LLMFunction> = functions
}
