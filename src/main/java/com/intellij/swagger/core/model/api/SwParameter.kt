package com.intellij.swagger.core.model.api

/**
 * A parameter of an operation.
 */
interface SwParameter : SwModelElement {
    val parameterName: SwLeafElement<String>

    /**
     * Where the parameter is passed: path, query, header, cookie, body or formData.
     */
    val definedIn: SwLeafElement<String>

    val type: SwLeafElement<String>

    val format: SwLeafElement<String>

    fun isRequired(): SwLeafElement<Boolean>
}

fun SwParameter.isInPath(): Boolean = definedIn.value == "path"

fun SwParameter.isInQuery(): Boolean = definedIn.value == "query"

fun SwParameter.isInBody(): Boolean = definedIn.value == "body"
