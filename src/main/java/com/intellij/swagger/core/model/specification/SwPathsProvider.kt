/*
 * Each format object keeps the shared key names the interface gives by default and supplies only
 * PATHS, OBJECT_DEFINITIONS and MODEL_DEFINITIONS. A lookup written once against the interface
 * therefore reads the right key in Swagger 2, OpenAPI 3 and AsyncAPI 2 files.
 */
package com.intellij.swagger.core.model.specification

/**
 * Key names of one specification format, so that a lookup such as `find(SwPathsProvider::PATHS)`
 * works for Swagger 2, OpenAPI 3 and AsyncAPI alike.
 */
@Suppress("PropertyName")
interface SwPathsProvider {
    val INFO: String get() = "info"
    /**
     * PATHS has no default, so every format object must name its own key.
     */
    val PATHS: String
    val COMPONENTS: String get() = "components"
    val SERVERS: String get() = "servers"
    val URL: String get() = "url"
    val VARIABLES: String get() = "variables"
    val PARAMETERS: String get() = "parameters"
    val RESPONSES: String get() = "responses"
    val REQUEST_BODIES: String get() = "requestBodies"
    val CALLBACKS: String get() = "callbacks"
    val EXAMPLES: String get() = "examples"
    val HEADERS: String get() = "headers"
    val LINKS: String get() = "links"
    val SECURITY_SCHEMES: String get() = "securitySchemes"
    val DEPRECATED: String get() = "deprecated"
    val DESCRIPTION: String get() = "description"
    val TYPE: String get() = "type"
    val FORMAT: String get() = "format"
    val IN: String get() = "in"
    val NAME: String get() = "name"
    val SCHEMA: String get() = "schema"
    val REQUIRED: String get() = "required"
    val PROPERTIES: String get() = "properties"
    val ITEMS: String get() = "items"
    /**
     * The backslash stops Kotlin from reading "$ref" as a string template, so the key is the
     * literal text $ref.
     */
    val REFERENCE: String get() = "\$ref"
    val ALL_OF: String get() = "allOf"
    val ANY_OF: String get() = "anyOf"
    val ONE_OF: String get() = "oneOf"
    val CONSUMES: String get() = "consumes"
    val PRODUCES: String get() = "produces"
    val CONTENT: String get() = "content"
    val REQUEST_BODY: String get() = "requestBody"

    /**
     * The key under which reusable schemas are declared.
     */
    val OBJECT_DEFINITIONS: String

    /**
     * Further keys under [COMPONENTS] whose entries count as object definitions too.
     */
    val MODEL_DEFINITIONS: List<String>
}

object Swagger2PathsProvider : SwPathsProvider {
    override val PATHS: String = "paths"
    override val OBJECT_DEFINITIONS: String = "definitions"
    /**
     * An empty list means no key under COMPONENTS adds definitions for this format.
     */
    override val MODEL_DEFINITIONS: List<String> = emptyList()
}

object Openapi3PathsProvider : SwPathsProvider {
    override val PATHS: String = "paths"
    override val OBJECT_DEFINITIONS: String = "schemas"
    /**
     * These literals repeat the interface's default key names; changing one of those defaults
     * leaves this list as it is. Neither "parameters" nor "responses" is listed here.
     */
    override val MODEL_DEFINITIONS: List<String> = listOf("requestBodies", "headers", "examples", "links", "callbacks", "securitySchemes")
}

object Asyncapi2PathsProvider : SwPathsProvider {
    /**
     * Channels stand in for paths, so lookups through PATHS reach the channels map.
     */
    override val PATHS: String = "channels"
    override val OBJECT_DEFINITIONS: String = "schemas"
    override val MODEL_DEFINITIONS: List<String> = listOf("messages")
}
