package com.intellij.swagger.core.model.remote.openapi.v3

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.intellij.swagger.core.model.specification.openapi.substituteServerVariables
import com.intellij.swagger.core.model.specification.openapi.substituteUrlBeforeParsing
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3Server
import com.intellij.util.Url
import com.intellij.util.Urls
import java.net.URI
import java.net.URISyntaxException

/**
 * A server of a remote OpenAPI 3 specification. Its URL is read with the variables' default
 * values put in, and a relative URL is taken relative to the document it was downloaded from.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class Openapi3RemoteServer() : Openapi3Server(null) {

    constructor(url: String) : this() {
        this.url = url
    }

    @JsonProperty("url")
    var url: String? = null

    @JsonProperty("variables")
    var _variables: Map<String, Openapi3RemoteServerVariable>? = null

    /**
     * Where the specification was downloaded from; set after reading.
     */
    @JsonIgnore
    var documentUrl: Url? = null

    @get:JsonIgnore
    val resolvedUrl: String
        get() {
            val withValues = url.orEmpty().substituteServerVariables(_variables.orEmpty().mapValues { it.value.default })
            val base = documentUrl ?: return withValues
            return try {
                URI(base.toExternalForm()).resolve(withValues.substituteUrlBeforeParsing()).toString()
            }
            catch (e: URISyntaxException) {
                withValues
            }
            catch (e: IllegalArgumentException) {
                withValues
            }
        }

    @get:JsonIgnore
    override val parsedUrl: Url?
        get() = Urls.parseEncoded(resolvedUrl.substituteUrlBeforeParsing())
}

/**
 * A variable of a remote server's URL.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class Openapi3RemoteServerVariable {
    @JsonProperty("default")
    var default: String? = null

    @JsonProperty("enum")
    var enum: List<String>? = null
}
