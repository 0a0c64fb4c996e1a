/*
 * Holds the parameter keys a completion provider accepts and checks a request's parameters against
 * them through requireOrBadRequest.
 */
package ai.grazie.llm.provider.common

import ai.grazie.model.cloud.exceptions.requireOrBadRequest
import ai.grazie.utils.attributes.Attributes

public data class CompletionDefinition(
    val supportedParameters: Set<Attributes.Key> = setOf()
) {
    public fun validate(name: String, parameters: Attributes) {
        // With the default empty set, any parameter at all is unsupported, while empty parameters
        // pass.
        val unsupportedParameters = parameters.keys.subtract(supportedParameters)
        requireOrBadRequest(unsupportedParameters.isEmpty()) {
            "Parameters ${unsupportedParameters.map(Attributes.Key::fqdn)} are not supported for chat $name provider"
        }
    }
}
