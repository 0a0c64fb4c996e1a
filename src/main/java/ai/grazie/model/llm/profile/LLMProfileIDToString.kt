/*
 * Converts an LLMProfileID to a plain string by returning its id property.
 */
package ai.grazie.model.llm.profile

internal object LLMProfileIDToString : (LLMProfileID) -> String {
    override fun invoke(profileId: LLMProfileID): String {
        return profileId.id
    }
}
