/*
 * Supplies code generator metadata as an application-level service, looked up by generator id. The
 * first request for an id reads and parses a bundled JSON resource for it through FactoryMap,
 * which holds the result for later lookups. Any failure while reading or parsing is logged as a
 * warning and reported as null, so callers must handle a null result.
 */
package com.intellij.swagger.core.codegen.completion

import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.databind.ObjectMapper
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.util.containers.FactoryMap

@Service(Service.Level.APP)
class SwaggerCodegenMetaProvider {

    private val myObjectMapper = ObjectMapper(JsonFactory())

    /**
     * Values are built on demand by readPrecomputedMetadata when an id is first requested.
     */
    private val myGeneratorsMeta = FactoryMap.create<String, CodegenMeta?> { generatorId: String ->
        readPrecomputedMetadata(generatorId)
    }

    fun getCodegenMetadata(generatorId: String): CodegenMeta? {
        return myGeneratorsMeta[generatorId]
    }

    private fun readPrecomputedMetadata(generatorId: String): CodegenMeta? {
        return try {
            // The resource path is codegen.meta/<generatorId>.json on this class's loader, so an
            // id of "java" reads codegen.meta/java.json.
            val resourceAsStream = javaClass.classLoader.getResourceAsStream("codegen.meta/$generatorId.json")
            resourceAsStream.use {
                myObjectMapper.readValue(it, CodegenMeta::class.java)
            }
        }
        catch (e: Throwable) {
            logger<SwaggerCodegenMetaProvider>().warn("Unable to parse bundled code generator metadata for $generatorId", e)
            null
        }
    }

    companion object {
        fun getInstance(): SwaggerCodegenMetaProvider {
            return service()
        }
    }
}
