/*
 * Jackson binding target for a downloaded OpenAPI 3 document. It reads only servers and paths and
 * ignores unknown properties. Servers bind to Openapi3RemoteServer entries, and only the keys of
 * paths are kept, each becoming a lazily resolved URL.
 */
package com.intellij.swagger.core.model.remote.openapi.v3

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.swagger.core.model.api.SwUrl
import com.intellij.swagger.core.model.remote.RemoteSpecificationFile
import com.intellij.swagger.core.model.specification.light.SwLazyResolvedUrl
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3Server
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3SpecificationFile

@JsonIgnoreProperties(ignoreUnknown = true)
open class Openapi3RemoteSpecificationFile : Openapi3SpecificationFile(null, true), RemoteSpecificationFile {

    @JsonProperty("servers")
    var _servers: List<Openapi3RemoteServer>? = null

    /**
     * Values bind as Void?, so only the path strings are kept after deserialization.
     */
    @JsonProperty("paths")
    private var _paths: Map<String, Void?>? = null

    @JsonIgnore
    override var virtualFile: VirtualFile? = null

    /**
     * A missing servers property yields an empty list rather than null.
     */
    @JsonIgnore
    override fun getServers(): List<Openapi3Server> = _servers ?: emptyList()

    /**
     * Each path key becomes an SwLazyResolvedUrl whose resolver returns null. A missing paths
     * object gives an empty list.
     */
    override val rawUrls: List<SwUrl> get() = _paths?.map { SwLazyResolvedUrl(it.key) { null } } ?: emptyList()
}
