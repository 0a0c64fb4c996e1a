/*
 * Deserializes a remote OpenAPI 2.0 document with Jackson. The raw schemes, host, basePath and
 * paths fields fill private backing properties, and JSON-ignored overrides expose them as non-null
 * lists to the Swagger2SpecificationFile contract. Absent fields become empty lists, and unknown
 * JSON properties are skipped.
 */
package com.intellij.swagger.core.model.remote.swagger.v2

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.swagger.core.model.api.SwAuthority
import com.intellij.swagger.core.model.api.SwSchema
import com.intellij.swagger.core.model.api.SwUrl
import com.intellij.swagger.core.model.remote.RemoteSpecificationFile
import com.intellij.swagger.core.model.specification.light.SwLazyResolvedUrl
import com.intellij.swagger.core.model.specification.swagger.v2.Swagger2SpecificationFile

/**
 * Model for OpenAPI 2.0
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class Swagger2RemoteSpecificationFile : Swagger2SpecificationFile(null, true), RemoteSpecificationFile {
    @JsonProperty("schemes")
    var _schemes: List<SwSchema>? = null
    @JsonProperty("host")
    var _host: SwAuthority? = null
    @JsonProperty("basePath")
    private var _basePath: SwUrl? = null
    @JsonProperty("paths")
    private var _paths: Map<String, Void>? = null
    override var virtualFile: VirtualFile? = null

    @get:JsonIgnore
    override val schemes: List<SwSchema>
        get() = _schemes ?: emptyList()

    @get:JsonIgnore
    override val authorities: List<SwAuthority>
        get() = listOfNotNull(_host)

    @get:JsonIgnore
    override val basePaths: List<SwUrl>
        get() = listOfNotNull(_basePath)

    override val rawUrls: List<SwUrl>
        get() {
            val paths = _paths ?: return emptyList()
            // Each path key becomes a lazily resolved URL whose provider lambda yields null, so
            // "/pets" maps to one URL built from "/pets".
            return paths.map { SwLazyResolvedUrl(it.key) { null } }
        }
}
