/*
 * Tests conversion of collection JSON into HTTP client text, an environment and saved responses.
 * convert wraps the JSON in an in-memory file under the given name and returns what
 * convertCollection gives, which is null for the plain notes.json file in the last-but-one test.
 * Most tests check substrings of httpClientText and pass the whole text as the failure message.
 * The digest tests instead parse the text back into request blocks and inspect the single
 * request's pre-request handler and header.
 */
package com.intellij.httpClient.postman

import com.intellij.httpClient.http.request.HttpRequestTestFiles
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.postman.converter.PostmanCollectionConverter
import com.intellij.testFramework.LightVirtualFile
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class PostmanCollectionConverterTest {
  /**
   * The name is given to the in-memory file along with the content; all tests use the shared
   * HttpRequestTestFiles project.
   */
  private fun convert(name: String, json: String) =
    PostmanCollectionConverter(HttpRequestTestFiles.project, LightVirtualFile(name, json)).convertCollection()

  // A Postman collection becomes a .http file and an environment.
  @Test
  fun `collection becomes http requests`() {
    val result = convert("shop.postman_collection.json", """
      {
        "info": {"name": "Shop", "schema": "https://schema.getpostman.com/json/collection/v2.1.0/collection.json"},
        "auth": {"type": "bearer", "bearer": [{"key": "token", "value": "{{token}}"}]},
        "item": [
          {"name": "Orders", "item": [
            {"name": "Create order", "request": {
              "method": "POST",
              "header": [{"key": "Accept", "value": "application/json", "disabled": true}],
              "url": {"raw": "http://{{host}}/orders/:id?x=1", "variable": [{"key": "id", "value": "7"}],
                      "query": [{"key": "x", "value": "1"}, {"key": "off", "value": "2", "disabled": true}]},
              "body": {"mode": "raw", "raw": "{\"a\": 1}", "options": {"raw": {"language": "json"}}}
            },
            "event": [{"listen": "test", "script": {"exec": ["pm.test('ok', () => {});"]}}],
            "response": [{"name": "Created", "code": 201, "body": "{}", "header": [{"key": "Content-Type", "value": "application/json"}]}]}
          ]}
        ]
      }
    """.trimIndent())!!

    val text = result.httpClientText
    assertTrue(text.startsWith("# Shop"), text)
    assertTrue(text.contains("# group: Orders"), text)
    assertTrue(text.contains("# @name Create order"), text)
    // The :id path variable becomes {{id_1}}, its value 7 goes to the environment instead of the
    // URL, and the query moves to its own indented line.
    assertTrue(text.contains("POST http://{{host}}/orders/{{id_1}}\n    ?x=1\n"), text)
    assertTrue(text.contains("Authorization: Bearer {{token}}"), text)
    // A disabled header is kept but commented out with a leading #.
    assertTrue(text.contains("#Accept: application/json"), text)
    assertTrue(text.contains("Content-Type: application/json"), text)
    assertTrue(text.contains("{\"a\": 1}"), text)
    // The test script's lines are kept only as // comments.
    assertTrue(text.contains("// pm.test('ok', () => {});"), text)
    // The saved response is referenced by a file name made of its name and status code, while its
    // body is returned separately in result.responses.
    assertTrue(text.contains("<> ./Created.201.json"), text)
    assertEquals(listOf("id_1" to "7"), result.httpPostmanCollectionEnv!!.envItems.map { it.name to it.value })
    assertEquals("{}", result.responses.single().body)
  }

  // A digest auth becomes an Authorization header whose response its request's pre-request
  // script works out (RFC 2617's example, the password from the environment).
  @Test
  fun `digest auth becomes a header and a pre-request script of its request`() {
    val result = convert("digest.postman_collection.json", """
      {"info": {"name": "Digest"}, "item": [{"name": "Index", "request": {"method": "GET", "url": {"raw": "http://{{host}}/dir/index.html"},
        "auth": {"type": "digest", "digest": [{"key": "username", "value": "Mufasa"}, {"key": "realm", "value": "testrealm@host.com"},
          {"key": "password", "value": "{{secret}}"}, {"key": "nonce", "value": "dcbdc0a96b4eb3b8587296442b31dbc51e"},
          {"key": "qop", "value": "auth"}, {"key": "nonceCount", "value": "00000001"}, {"key": "clientNonce", "value": "0a4f113b"}]}}}]}
    """.trimIndent())!!

    val request = HttpRequestTestFiles.parse(result.httpClientText).requestBlocks.single().request!!
    val script = request.preRequestHandler!!.text
    // The password is fetched from the environment variable named inside {{secret}} rather than
    // written into the script.
    assertTrue(script.startsWith("< {%\n    const password = request.environment.get(\"secret\")\n"), script)
    assertTrue(script.contains("crypto.md5().updateWithText(`GET:/dir/index.html`)"), script)
    // The response attribute stays as {{response}}, the value the pre-request script works out.
    // The header is read without substitution so that the braces survive.
    assertEquals("Digest username=\"Mufasa\", realm=\"testrealm@host.com\", nonce=\"dcbdc0a96b4eb3b8587296442b31dbc51e\", " +
                 "uri=\"/dir/index.html\", algorithm=MD5, qop=auth, nc=00000001, cnonce=\"0a4f113b\", response=\"{{response}}\"",
                 request.headerFieldList.single().getValue(HttpRequestVariableSubstitutor.withoutAnySubstitution()))
  }

  @Test
  fun `collection auth of a string request keeps its script, an attribute without key is skipped`() {
    // Here the auth sits on the collection, the request is a bare URL string, and the first digest
    // attribute has no key; conversion must still give the script and header.
    val result = convert("digest.postman_collection.json", """
      {"info": {"name": "Digest"}, "auth": {"type": "digest", "digest": [{"value": "no key"}, {"key": "username", "value": "Mufasa"},
        {"key": "password", "value": "{{secret}}"}]}, "item": [{"name": "Index", "request": "http://{{host}}/dir/index.html"}]}
    """.trimIndent())!!

    val request = HttpRequestTestFiles.parse(result.httpClientText).requestBlocks.single().request!!
    assertTrue(request.preRequestHandler!!.text.contains("request.environment.get(\"secret\")"), result.httpClientText)
    assertTrue(request.headerFieldList.single().getValue(HttpRequestVariableSubstitutor.withoutAnySubstitution())
                 .startsWith("Digest username=\"Mufasa\""), result.httpClientText)
  }

  @Test
  fun `path variables sharing a prefix and a header without a colon`() {
    val result = convert("items.postman_collection.json", """
      {"info": {"name": "Items"}, "item": [{"name": "Item", "request": {"method": "GET", "header": ["X-Trace", "Accept: text/plain"],
        "url": {"raw": "http://{{host}}/items/:id/:idType", "variable": [{"key": "id", "value": "7"}, {"key": "idType", "value": "a"}]}}}]}
    """.trimIndent())!!

    // Both :id and :idType are replaced on their own, so the shorter name does not consume the
    // start of the longer one.
    assertTrue(result.httpClientText.contains("GET http://{{host}}/items/{{id_1}}/{{idType_1}}\n"), result.httpClientText)
    // A header string without a colon becomes a header with an empty value.
    assertTrue(result.httpClientText.contains("X-Trace: \n"), result.httpClientText)
  }

  @Test
  fun `other files are not converted, string requests are GET`() {
    assertNull(convert("notes.json", """{"a": 1}"""))
    val result = convert("ping.postman_collection.json", """
      {"info": {"name": "Ping"}, "item": [{"name": "Ping", "request": "http://localhost/ping?q"}]}
    """.trimIndent())!!
    // A query without a value still moves to the continuation line, and a request with no path
    // variables gives no environment.
    assertTrue(result.httpClientText.contains("GET http://localhost/ping\n    ?q"), result.httpClientText)
    assertNull(result.httpPostmanCollectionEnv)
  }

  @Test
  fun `a custom method is written as the collection has it`() {
    val result = convert("cache.postman_collection.json", """
      {"info": {"name": "Cache"}, "item": [{"name": "Purge", "request": {"method": "purge", "url": "http://localhost/cache"}}]}
    """.trimIndent())!!
    // The method string is written with its lower case kept.
    assertTrue(result.httpClientText.contains("purge http://localhost/cache"), result.httpClientText)
  }
}
