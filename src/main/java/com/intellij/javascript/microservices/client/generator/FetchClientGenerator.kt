/*
 * Generates a JavaScript fetch client preview from an OpenAPI specification. Each operation of
 * each path becomes a MethodBuilder: its parameters are sorted by location, and a request body
 * with exactly one content type adds a Content-Type header and a body. build() on each builder
 * turns it into variables for a code template. Each method is rendered through that template, and
 * the rendered methods are joined into one in-memory file.
 */
package com.intellij.javascript.microservices.client.generator

import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.microservices.client.generator.ClientGenerator
import com.intellij.microservices.client.generator.ClientGeneratorSetting
import com.intellij.microservices.oas.OasComponents
import com.intellij.microservices.oas.OasOperation
import com.intellij.microservices.oas.OasParameterIn
import com.intellij.microservices.oas.OpenApiSpecification
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile
import com.intellij.util.containers.addIfNotNull

class FetchClientGenerator : ClientGenerator {

    override fun getTitle(): String = JavaScriptBundle.message("fetch.client.generator.title")

    override fun generateClientPreview(
        project: Project,
        openApiSpecification: OpenApiSpecification,
        clientGeneratorSettings: ClientGeneratorSetting
    ): VirtualFile {
        val methodsBuilders = openApiSpecification.paths.flatMap { path ->
            path.operations.map { operation ->
                generateMethodByOperation(operation, path.path, openApiSpecification.components)
            }
        }.also {
            // uniqMethodName runs on the whole list before any builder is rendered, so build()
            // reads the names as they stand after that call.
            it.uniqMethodName()
        }
        // Each method is rendered through the template on its own, and the results are separated
        // by a blank line.
        val newContent = methodsBuilders.joinToString("\n\n") { method ->
            clientFromTemplate(method.build(), project)
        }
        // The result lives only in memory and is not written to the project.
        return LightVirtualFile("client-preview.js", newContent)
    }

    private fun clientFromTemplate(properties: Map<String, Any?>, project: Project): String {
        // The template is looked up again for every method, and reformatting is switched on before
        // its text is produced.
        val template = FileTemplateManager.getInstance(project).getCodeTemplate("JavaScriptFetch.js").also {
            it.isReformatCode = true
        }
        return template.getText(properties)
    }

    private fun generateMethodByOperation(
        operation: OasOperation,
        path: String,
        components: OasComponents
    ): MethodBuilder {
        // For example, an operation whose method name is "get" yields "GET".
        val method = operation.method.methodName.uppercase()
        val methodName = getNameByOperationOrPath(operation)
        val methodBuilder = MethodBuilder(methodName, method, path = path)
        operation.parameters.forEach { parameter ->
            val param = Parameter(parameter.name)
            // Parameters in any other location are dropped and never reach the generated code.
            when (parameter.inPlace) {
                OasParameterIn.PATH -> methodBuilder.pathParams.add(param)
                OasParameterIn.QUERY -> methodBuilder.queryParams.add(param)
                OasParameterIn.HEADER -> methodBuilder.headers.add(param)
                OasParameterIn.COOKIE -> methodBuilder.cookies.add(param)
                else -> {
                }
            }
        }
        val requestBody = operation.requestBody
        // A request body with zero or several content types gives neither a Content-Type header
        // nor a body.
        val singleContentTypeData = requestBody?.content?.entries?.singleOrNull()
        if (singleContentTypeData != null) {
            val (contentType, schema) = singleContentTypeData
            // The value is wrapped in single quotes so the template emits a JS string literal,
            // such as 'application/json'.
            methodBuilder.contentType = Parameter("Content-Type", "'$contentType'")
            // If the schema does not resolve, the Content-Type header is kept but body stays null.
            schema.getRealSchema(components)?.let { realSchemaForContentType ->
                val properties = realSchemaForContentType.properties?.map { Parameter(it.name) } ?: emptyList()
                val body = Body(contentType, properties)
                methodBuilder.body = body
            }
        }
        return methodBuilder
    }

    data class MethodBuilder(var methodName: String,
                             var method: String,
                             var url: String = "http://localhost",
                             var path: String = "") {
        val queryParams = mutableListOf<Parameter>()
        val pathParams = mutableListOf<Parameter>()
        val headers = mutableListOf<Parameter>()
        val cookies = mutableListOf<Parameter>()
        var body: Body? = null
        var contentType: Parameter? = null

        private fun buildCookies(): Parameter? {
            if (cookies.isEmpty()) return null
            // The value becomes a JS template string "a=${a};b=${b}": each cookie's HTTP name
            // paired with the value of the JS variable holding it.
            val cookieValue = cookies.joinToString(separator = ";") { param ->
                "${param.httpName}=\${${param.name}}"
            }
            return Parameter("Cookie", "`$cookieValue`")
        }

        /**
         * Content-Type and Cookie are appended to the headers list itself, not to a copy.
         */
        private fun buildHeaders(): MutableList<Parameter> = headers.apply {
            addIfNotNull(contentType)
            addIfNotNull(buildCookies())
        }

        private fun buildQuery(): String {
            return if (queryParams.isEmpty()) {
                ""
            } else {
                // e.g. "?page=${encodeURIComponent(page)}&lang=${encodeURIComponent(lang)}"
                queryParams.joinToString(prefix = "?", separator = "&") { param ->
                    "${param.httpName}=\${encodeURIComponent(${param.name})}"
                }
            }
        }

        // Turns "{httpName}" placeholders into JS template expressions "${name}"
        private fun buildPath(): String {
            var path = path.removePrefix("/")
            pathParams.forEach { param ->
                val placeholder = "{${param.httpName}}"
                val placeholderValue = "\${${param.name}}"
                path = path.replace(placeholder, placeholderValue)
            }
            return path
        }

        private fun buildUrl(): String {
            return "$url/${buildPath()}${buildQuery()}"
        }

        private fun buildMethodParams(): String {
            // Duplicate names collapse, so a path parameter and a header both named id yield a
            // single id argument.
            val methodsParams = linkedSetOf<String>() // must keep insertion order
            methodsParams.addAll(pathParams.map { it.name })
            methodsParams.addAll(queryParams.map { it.name })
            methodsParams.addAll(headers.map { it.name })
            methodsParams.addAll(cookies.map { it.name })
            body?.let { body ->
                if (body.properties.isEmpty()) {
                    methodsParams.add("body")
                } else {
                    methodsParams.addAll(body.properties.map { it.name })
                }
            }
            return methodsParams.joinToString(separator = ", ")
        }

        fun build(): Map<String, Any?> {
            // PARAMETERS is evaluated before HEADERS, so buildMethodParams reads headers before
            // Content-Type and Cookie are added, and those two never become function arguments.
            return mapOf(
                "PARAMETERS" to buildMethodParams(),
                "HEADERS" to buildHeaders(),
                "BODY" to body,
                "METHOD_NAME" to methodName,
                "METHOD" to method,
                "URL" to buildUrl()
            )
        }
    }

    /**
     * httpName is the name sent over HTTP. For Content-Type and Cookie, the second value is a JS
     * expression rather than a variable name.
     */
    data class Parameter(val httpName: String,
                         val name: String = httpName.toValidName())
    data class Body(val contentType: String, val properties: List<Parameter>) {
        /**
         * The template shows this string as BODY: JSON content is passed through JSON.stringify,
         * and any other type passes the body variable unchanged.
         */
        override fun toString(): String {
            return if (contentType == "application/json") {
                "JSON.stringify(body)"
            } else {
                "body"
            }
        }
    }
}
