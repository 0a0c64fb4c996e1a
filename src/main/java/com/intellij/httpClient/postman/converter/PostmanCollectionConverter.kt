/*
 * Converts a Postman collection JSON file into HTTP client request text, plus an optional
 * environment and a list of saved example responses. convertCollection parses the file into
 * PostmanRoot and walks its items with buildRequests, which sends each leaf item through
 * buildByItem or buildRequestFromObject. While the walk runs, variableBuilder, authProvider and
 * httpResponses gather per-instance state as a side effect. The environment and the response list
 * are read only after every item has been built.
 */
package com.intellij.httpClient.postman.converter

import com.intellij.httpClient.postman.converter.auth.HttpClientAuth
import com.intellij.httpClient.postman.converter.auth.PostmanAuthProvider
import com.intellij.httpClient.postman.converter.dto.httpClient.HttpClientRequest
import com.intellij.httpClient.postman.converter.dto.httpClient.HttpHeader
import com.intellij.httpClient.postman.converter.dto.httpClient.HttpPostmanCollectionEnv
import com.intellij.httpClient.postman.converter.dto.httpClient.HttpResponse
import com.intellij.httpClient.postman.converter.dto.httpClient.HttpScript
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanEvent
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanExec
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanItem
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanRequest
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanResponse
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanRoot
import com.intellij.httpClient.postman.getOriginalUrl
import com.intellij.httpClient.postman.postmanMapper
import com.intellij.httpClient.postman.retrieveUrl
import com.intellij.httpClient.postman.toHttpUrl
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.PathUtil
import io.netty.handler.codec.http.HttpMethod
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

class PostmanCollectionConverter(
  private val project: Project,
  private val file: VirtualFile,
) {
  /**
   * The time part has no colons. This pattern supplies the fallback name for responses that have
   * none.
   */
  private val responseNameFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HHmmss")

  private val variableBuilder = PostmanVariablesBuilder()
  private val httpResponses = mutableListOf<HttpResponse>()
  private val authProvider = PostmanAuthProvider()

  internal fun convertCollection(): PostmanCollectionConversionResult? {
    // Returns null before the file text is loaded when the file is not recognised as a Postman
    // collection.
    if (!isPostmanCollectionFile(project, file)) return null

    val postmanRoot: PostmanRoot = postmanMapper.readValue(VfsUtil.loadText(file), PostmanRoot::class.java)

    val requests = mutableListOf<HttpClientRequest>()
    postmanRoot.item.forEach { item -> buildRequests(postmanRoot, item, requests) }

    // Read after the walk because retrieveUrl and getAuth fill these collections while requests
    // are built.
    val envItems = variableBuilder.envItems
    val authItems = authProvider.getAuthEnv()
    // No environment is produced when neither variables nor auth entries were collected.
    val httpPostmanCollectionEnv =
      if (envItems.isEmpty() && authItems.isEmpty()) null
      else HttpPostmanCollectionEnv(
        postmanRoot.info.name, envItems, authItems
      )

    return PostmanCollectionConversionResult(
      convertToHttp(requests, postmanRoot.info.name),
      httpPostmanCollectionEnv,
      httpResponses
    )
  }

  private fun buildRequests(
    root: PostmanRoot,
    item: PostmanItem,
    requests: MutableList<HttpClientRequest>,
    group: String? = null
  ) {
    when (item) {
      is PostmanItem.Item -> requests.add(buildByItem(root, item, group))
      is PostmanItem.ItemGroup -> {
        item.item.forEach { postmanItem ->
          val groupPath = if (group != null) group + " / " + item.name else item.name
          buildRequests(root, postmanItem, requests, groupPath)
        }
      }
    }
  }

  private fun buildByItem(root: PostmanRoot, item: PostmanItem.Item, group: String? = null): HttpClientRequest {
    val request = item.request
    when (request) {
      is PostmanRequest.RequestString -> {
        // A plain string request carries no method, so GET is used. Only collection-level auth can
        // apply because there is no per-request auth.
        val httpMethod = HttpMethod.GET.name()
        val url = request.value.toHttpUrl()
        val auth = root.auth?.let {
          authProvider.getAuth(it, httpMethod, url)
        }
        val headers = mutableListOf<HttpHeader>()
        val preRequestScripts = mutableListOf<HttpScript>()
        // Header auth adds a header plus any script that computes it. Query-parameter auth instead
        // appends key=value to the URL.
        when (auth) {
          is HttpClientAuth.HeaderAuth -> {
            headers.add(auth.header)
            auth.header.calculationPreScript?.let { preRequestScripts.add(it) }
          }
          is HttpClientAuth.QueryParamAuth -> url.addParameter(auth.key, auth.value)
          null -> {}
        }

        return HttpClientRequest(
          HttpMethod.GET.name(),
          url,
          headers,
          group = group,
          preRequestScripts = preRequestScripts
        )
      }
      is PostmanRequest.RequestObject -> {
        return buildRequestFromObject(request, item, root, group)
      }
    }
  }

  private fun buildRequestFromObject(
    request: PostmanRequest.RequestObject,
    item: PostmanItem.Item,
    root: PostmanRoot,
    group: String?
  ): HttpClientRequest {
    val body = request.body
    val preRequestScripts = mutableListOf<HttpScript>()

    // Only "prerequest" events become pre-request scripts. Auth calculation scripts are appended
    // after them further down.
    item.event
      ?.getScripts("prerequest")
      ?.let { preRequestScripts.addAll(it) }

    val responseScripts =
      item.event
        ?.getScripts("test")
      ?: emptyList()

    // The body is passed in as well as the declared method, so the chosen method can depend on it.
    val httpMethod = retrieveMethod(request.method, body)
    val url = retrieveUrl(request.url, variableBuilder)
    // The auth header is added before the request's own headers, so it comes first in the output.
    val headers = mutableListOf<HttpHeader>()
    // the request's own auth overrides the collection-level auth
    val authHeader = (request.auth ?: root.auth)?.let {
      authProvider.getAuth(it, httpMethod, url)
    }

    when (authHeader) {
      is HttpClientAuth.HeaderAuth -> {
        headers.add(authHeader.header)
        authHeader.header.calculationPreScript?.let { preRequestScripts.add(it) }
      }
      is HttpClientAuth.QueryParamAuth -> {
        url.addParameter(authHeader.key, authHeader.value)
      }
      null -> {}
    }

    request.header?.let { headers.addAll(retrieveHeaders(it)) }

    // Responses without a body are dropped. The rest are attached to this request and also added
    // to the shared list returned with the result.
    val responses = item.response?.mapNotNull {
      buildResponse(it)
    }
    responses?.let { httpResponses.addAll(it) }

    return HttpClientRequest(
      httpMethod,
      url,
      headers,
      comment = item.name,
      group = group,
      preRequestScripts = preRequestScripts,
      body = body?.let { retrieveBody(it) },
      responseScripts = responseScripts,
      description = request.description?.let { retrieveDescription(it) },
      responses = responses
    )
  }

  private fun buildResponse(response: PostmanResponse): HttpResponse? {
    val body = response.body ?: return null
    // An unnamed response is named after the current time, so repeated conversions can produce
    // different file names.
    val name = response.name ?: responseNameFormatter.format(LocalDateTime.now())

    // A missing status code defaults to 200.
    val code = response.code ?: 200
    // A response named "Ok" with code 201 becomes "Ok.201" plus the extension from getExtension,
    // for example "Ok.201.json".
    val fileName = PathUtil.makeFileName("$name.$code", getExtension(response))

    return HttpResponse(fileName, body, response.getOriginalUrl())
  }

  /**
   * Keeps only events whose listen equals listenType and that have script.exec. Each exec becomes
   * one HttpScript: ExecObject keeps its list of lines, and ExecString becomes a single-line list.
   */
  private fun List<PostmanEvent>.getScripts(listenType: String): List<HttpScript> = this
    .filter { it.listen == listenType }
    .mapNotNull { it.script?.exec }
    .map {
      when (it) {
        is PostmanExec.ExecObject -> it.items
        is PostmanExec.ExecString -> listOf(it.value)
      }
    }
    .map {
      HttpScript(it, err = false, trimIndent = true)
    }

  /**
   * Writes a "# name" heading and then each request via addRequestView. The final trim strips
   * surrounding whitespace that the request views add.
   */
  private fun convertToHttp(requests: List<HttpClientRequest>, collectionName: String): String {
    return buildString {
      append("# $collectionName")
      requests.forEach {
        addRequestView(it, this)
      }
    }.trim()
  }
}
