/*
 * Lists the kinds of nodes visual editing can insert, each with a display name, an OpenAPI text, a
 * Swagger 2 text that falls back to the OpenAPI one, and defaults for its placeholders.
 * getTemplateText picks the text by specification family. The template adapter then formats that
 * text for JSON or YAML and adds a live template variable for each default whose placeholder
 * appears in the formatted text.
 */
package com.intellij.swagger.core.visualEditing.templates

import com.intellij.swagger.core.SwSpecificationType

/**
 * The nodes that visual editing inserts, written once as JSON objects (each VAR_n a live template variable with the n-th
 * default value); the language adapters turn them into JSON or YAML. Swagger 2 writes a few of them differently.
 */
enum class SwLanguageAgnosticTemplateData(
  val presentableName: String,
  private val openapiTemplate: String,
  private val swaggerTemplate: String = openapiTemplate,
  val variableDefaults: List<String>,
) {
  /**
   * An entry given only one text uses it for Swagger 2 as well. Position n-1 of variableDefaults
   * holds the default for VAR_n, so here VAR_1 is the URL and VAR_2 the description.
   */
  SERVER("server", """
    {
      "url": "VAR_1",
      "description": "VAR_2"
    }
  """.trimIndent(), variableDefaults = listOf("https://example.com", "Server")),

  /**
   * The Swagger 2 text puts the type on the parameter itself instead of under a schema.
   */
  PARAMETER("parameter", """
    {
      "name": "VAR_1",
      "in": "query",
      "description": "VAR_2",
      "required": false,
      "schema": {
        "type": "string"
      }
    }
  """.trimIndent(), """
    {
      "name": "VAR_1",
      "in": "query",
      "description": "VAR_2",
      "required": false,
      "type": "string"
    }
  """.trimIndent(), variableDefaults = listOf("parameter", "Parameter")),

  /**
   * The key is a slash followed by VAR_1, so the default makes the path /path.
   */
  URL("path", """
    {
      "/VAR_1": {}
    }
  """.trimIndent(), variableDefaults = listOf("path")),

  /**
   * VAR_1 is the method key, get by default, while the 200 response key is fixed text.
   */
  ENDPOINT("operation", """
    {
      "VAR_1": {
        "summary": "VAR_2",
        "responses": {
          "200": {
            "description": "VAR_3"
          }
        }
      }
    }
  """.trimIndent(), variableDefaults = listOf("get", "Summary", "OK")),

  RESPONSE("response", """
    {
      "VAR_1": {
        "description": "VAR_2"
      }
    }
  """.trimIndent(), variableDefaults = listOf("200", "OK")),

  REQUEST_BODY("request body", """
    {
      "VAR_1": {
        "content": {
          "application/json": {
            "schema": {
              "type": "object"
            }
          }
        }
      }
    }
  """.trimIndent(), variableDefaults = listOf("Body")),

  /**
   * Swagger 2 gets a basic scheme instead of an HTTP bearer one.
   */
  SECURITY_SCHEME("security scheme", """
    {
      "VAR_1": {
        "type": "http",
        "scheme": "bearer"
      }
    }
  """.trimIndent(), """
    {
      "VAR_1": {
        "type": "basic"
      }
    }
  """.trimIndent(), variableDefaults = listOf("auth")),

  SCHEMA("schema", """
    {
      "VAR_1": {
        "type": "object",
        "properties": {}
      }
    }
  """.trimIndent(), variableDefaults = listOf("Model")),

  /**
   * Two keys are variables, the callback name and its path, while the nested post operation and
   * its response are fixed text.
   */
  CALLBACK("callback", """
    {
      "VAR_1": {
        "VAR_2": {
          "post": {
            "responses": {
              "200": {
                "description": "OK"
              }
            }
          }
        }
      }
    }
  """.trimIndent(), variableDefaults = listOf("callback", "/callback")),

  EXAMPLE("example", """
    {
      "VAR_1": {
        "summary": "VAR_2",
        "value": {}
      }
    }
  """.trimIndent(), variableDefaults = listOf("example", "Example")),

  HEADER("header", """
    {
      "VAR_1": {
        "description": "VAR_2",
        "schema": {
          "type": "string"
        }
      }
    }
  """.trimIndent(), """
    {
      "VAR_1": {
        "description": "VAR_2",
        "type": "string"
      }
    }
  """.trimIndent(), variableDefaults = listOf("X-Header", "Header")),
  ;

  /**
   * Swagger2Family picks the second text, and any other family gets the first.
   */
  fun getTemplateText(specificationType: SwSpecificationType): String =
    if (specificationType is SwSpecificationType.Swagger2Family) swaggerTemplate else openapiTemplate
}
