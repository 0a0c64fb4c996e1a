/*
 * Models a downloaded OpenAPI 3.1 document. All reading is inherited from the 3.0 remote model,
 * and only the reported specification type changes.
 */
package com.intellij.swagger.core.model.remote.openapi.v31

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.intellij.swagger.core.SwSpecificationType
import com.intellij.swagger.core.model.remote.openapi.v3.Openapi3RemoteSpecificationFile

/**
 * Model for OpenAPI 3.1; read like 3.0, only its type differs.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class Openapi31RemoteSpecificationFile : Openapi3RemoteSpecificationFile() {
    /**
     * The only member that differs from the 3.0 model.
     */
    override val specificationType: SwSpecificationType
        get() = SwSpecificationType.OPENAPI_3_1
}
