/*
 * Fixed LLMProfileID values for Google's chat profiles, keyed by their string ids.
 */
package ai.grazie.model.llm.profile

object GoogleProfileIDs {
    object Chat {
        val bison: LLMProfileID = LLMProfileID("google-chat-bison")
        val codeBison: LLMProfileID = LLMProfileID("google-chat-code-bison")
    }
}
