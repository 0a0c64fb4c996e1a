/*
 * Sends a text, a range inside it and a language to the SynAPI Synonymize V2 endpoint through the
 * inherited cloud client, and returns only the list of synonyms from the reply.
 */
package ai.grazie.api.gateway.client.api.trf

import ai.grazie.api.gateway.api.trf.SynAPI
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.extensions.sendAndGet
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.AuthType
import ai.grazie.nlp.langs.Language
import ai.grazie.text.TextRange
import ai.grazie.utils.json.JSON

class SynAPIClient(
    server: String, authType: AuthType, httpClient: SuspendableHTTPClient, json: JSON
) : SuspendableCloudClient(server, authType, httpClient, json) {

    suspend fun synonymize(
        text: String, range: TextRange, language: Language
    ): List<String> {
        // The type arguments fix which request class is sent and which response class the reply is
        // read as; RequestOptions() is passed with its defaults.
        return sendAndGet<SynAPI.Synonymize.V2.Request, SynAPI.Synonymize.V2.Response>(
            SynAPI.Synonymize.V2,
            SynAPI.Synonymize.V2.Request(text, range, language),
            RequestOptions(),
            json
        ).synonyms
    }
}
