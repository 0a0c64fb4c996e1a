/*
 * Reads one collection JSON with postmanMapper directly into the DTO tree and checks where its
 * polymorphic parts land. An item becomes a folder or a request, and a request an object or a bare
 * URL string. A method is a known HttpMethod or a free string, a URL an object or a string, a
 * header a list or one string, and script exec a list of lines. Both tests parse the same text.
 */
package com.intellij.httpClient.postman

import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanAuthType
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanBody
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanExec
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanFormDataAttribute
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanFormDataFileSrc
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanHeader
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanItem
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanMethod
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanRequest
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanRoot
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanUrl
import io.netty.handler.codec.http.HttpMethod
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class PostmanCollectionReadingTest {
  private val collection = """
    {
      "info": {"name": "Shop", "schema": "https://schema.getpostman.com/json/collection/v2.1.0/collection.json"},
      "auth": {"type": "bearer", "bearer": [{"key": "token", "value": "{{token}}", "type": "string"}]},
      "variable": [{"key": "host", "value": "localhost"}],
      "item": [
        {"name": "Orders", "item": [
          {"name": "Create", "request": {
            "method": "POST",
            "header": [{"key": "Accept", "value": "application/json", "disabled": true}],
            "url": {"raw": "http://{{host}}/orders?x=1", "protocol": "http", "host": ["{{host}}"], "path": ["orders"],
                    "query": [{"key": "x", "value": "1"}]},
            "body": {"mode": "formdata", "formdata": [
              {"key": "note", "value": "hi", "type": "text"},
              {"key": "file", "src": ["a.png", "b.png"], "type": "file"},
              {"key": "odd", "type": "other"}]}
          },
          "event": [{"listen": "test", "script": {"exec": ["pm.test('ok');", "x();"]}}],
          "response": [{"name": "Done", "code": 201, "body": "{}", "header": "Content-Type: application/json"}]}
        ]},
        {"name": "Ping", "request": "http://{{host}}/ping"},
        {"name": "Odd", "request": {"method": "PURGE", "url": "http://{{host}}/cache", "body": {"mode": "raw", "raw": "x"}}}
      ]
    }
  """

  // A Postman collection file is read into its requests, folders, auth and scripts.
  @Test
  fun `collection is read`() {
    // Indexes into item follow the JSON order: Orders, Ping, Odd.
    val root = postmanMapper.readValue(collection, PostmanRoot::class.java)
    assertEquals("Shop", root.info.name)
    assertEquals(PostmanAuthType.bearer, root.auth!!.type)
    assertEquals("{{token}}", root.auth!!.bearer!!.single().value)
    assertEquals("host", root.variable!!.single().key)

    val folder = root.item[0] as PostmanItem.ItemGroup
    val create = folder.item.single() as PostmanItem.Item
    val request = create.request as PostmanRequest.RequestObject
    // POST maps to a MethodObject wrapping the Netty constant, while PURGE in the second test
    // stays a MethodString.
    assertEquals(PostmanMethod.MethodObject(HttpMethod.POST), request.method)
    assertEquals(true, (request.header as PostmanHeader.PostmanHeaderObject).items.single().disabled)
    val url = request.url as PostmanUrl.UrlObject
    // host and path are single-element arrays in the JSON, yet each reads back as one value.
    assertEquals("{{host}}", url.host!!.value)
    assertEquals("orders", url.path!!.value)
    assertEquals("1", url.query!!.single().value)
    assertEquals(listOf("pm.test('ok');", "x();"), (create.event!!.single().script!!.exec as PostmanExec.ExecObject).items)
    assertEquals(201, create.response!!.single().code)
    // The response header given as one string stays a PostmanHeaderString and is not split into
    // key and value.
    assertEquals(PostmanHeader.PostmanHeaderString("Content-Type: application/json"), create.response!!.single().header)
  }

  @Test
  fun `string requests, other methods and form fields of each kind`() {
    val root = postmanMapper.readValue(collection, PostmanRoot::class.java)
    assertEquals(PostmanRequest.RequestString("http://{{host}}/ping"), (root.item[1] as PostmanItem.Item).request)
    val odd = (root.item[2] as PostmanItem.Item).request as PostmanRequest.RequestObject
    assertEquals(PostmanMethod.MethodString("PURGE"), odd.method)
    assertEquals(PostmanUrl.UrlString("http://{{host}}/cache"), odd.url)

    val create = ((root.item[0] as PostmanItem.ItemGroup).item.single() as PostmanItem.Item).request as PostmanRequest.RequestObject
    // The formdata entry of type other is dropped, so only the text and file fields remain and the
    // size is 2.
    val form = (create.body as PostmanBody).formdata!!
    assertEquals("hi", (form[0] as PostmanFormDataAttribute.TextFormData).value)
    // A src given as an array reads as ListSrc with both names kept in order.
    assertEquals(PostmanFormDataFileSrc.ListSrc(listOf("a.png", "b.png")), (form[1] as PostmanFormDataAttribute.FileFormData).src)
    assertEquals(2, form.size)
  }
}
