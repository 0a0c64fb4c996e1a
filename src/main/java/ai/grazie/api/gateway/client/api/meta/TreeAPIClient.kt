/*
 * Sends sentences to a remote dependency-tree parsing endpoint and returns the parsed trees. It
 * builds on SuspendableCloudClient for the server, auth type, HTTP client and JSON settings, and
 * serves SuspendableMultiTreeDependencyService with one request per parse call.
 */
package ai.grazie.api.gateway.client.api.meta

import ai.grazie.api.gateway.api.meta.TreeAPI
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.extensions.sendAndGet
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.AuthType
import ai.grazie.nlp.langs.Language
import ai.grazie.tree.model.SentenceWithTreeDependencies
import ai.grazie.tree.suspendable.SuspendableMultiTreeDependencyService
import ai.grazie.utils.json.JSON

import kotlinx.serialization.serializer

class TreeAPIClient(
    server: String,
    authType: AuthType,
    val parser: String?,
    val options: List<String>?,
    httpClient: SuspendableHTTPClient,
    json: JSON,
) : SuspendableCloudClient(server, authType, httpClient, json), SuspendableMultiTreeDependencyService {
    /**
     * Sends a TreeAPI.Tree.V1.Request to the URL for TreeAPI.Tree.V1 with default RequestOptions,
     * decodes the reply as a TreeAPI.Tree.V1.Response using the given JSON, and returns its trees.
     */
    override suspend fun parse(
        language: Language,
        sentences: List<String>,
    ): List<SentenceWithTreeDependencies> =
        httpClient.sendAndGet(
            url(TreeAPI.Tree.V1),
            TreeAPI.Tree.V1.Request(language = language, sentences = sentences, parser = parser, options = options),
            serializer<TreeAPI.Tree.V1.Request>(),
            serializer<TreeAPI.Tree.V1.Response>(),
            RequestOptions(),
            json,
        ).trees
}
