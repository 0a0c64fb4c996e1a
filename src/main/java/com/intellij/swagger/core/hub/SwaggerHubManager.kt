/*
 * Searches a SwaggerHub-style registry for API specifications and turns the answer into
 * HubSpecificationModel objects. The hub host comes from the project's settings, or the public
 * host when none is set. buildUrl turns a HubRequest into a /specs search URL.
 * retrieveSpecifications fetches that URL over HTTPS with the project's connection tuning,
 * tryParseResponse maps the JSON into ApisJson, and collectApisInformation converts each entry.
 * The access token is read separately from the password safe under fixed credential attributes.
 */
package com.intellij.swagger.core.hub

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.intellij.credentialStore.CredentialAttributes
import com.intellij.credentialStore.generateServiceName
import com.intellij.ide.passwordSafe.PasswordSafe
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.swagger.core.SwConnectionTuner
import com.intellij.swagger.core.SwSpecificationType
import com.intellij.swagger.core.addParameterIfNotNull
import com.intellij.swagger.core.addPathSegment
import com.intellij.swagger.core.addQueryParameter
import com.intellij.swagger.core.buildUrlFrom
import com.intellij.swagger.core.or
import com.intellij.swagger.core.settings.SwaggerSettings
import com.intellij.util.io.HttpRequests
import org.apache.http.client.utils.URIBuilder
import java.io.IOException

object SwaggerHubManager {
  private val GENERIC_HUB_SPECIFICATION_URL_PATTERN = "https?://.*/apis/([^/&]+)/.*".toRegex()

  @NlsSafe
  const val DEFAULT_SWAGGER_HUB_HOST: String = "api.swaggerhub.com"

  /**
   * This service name is always built from the public host, even when a local hub address is
   * configured.
   */
  internal val PASSWORD_SAFE_ATTRIBUTES =
    CredentialAttributes(generateServiceName("OpenAPI Specifications", DEFAULT_SWAGGER_HUB_HOST))

  private val mapper: ObjectMapper = ObjectMapper()

  private const val OWNER_GROUP_INDEX = 1

  fun retrieveToken(): String? {
    return PasswordSafe.getInstance().getPassword(PASSWORD_SAFE_ATTRIBUTES)
  }

  /**
   * With no project or no local hub address set (a blank one counts as none), the public hub host is used.
   */
  private fun retrieveHubHost(project: Project?): String {
    val swaggerLocalHubAddress: String? = project?.let {
      SwaggerSettings.getInstance(it)?.state?.localHubAddress
    }

    return swaggerLocalHubAddress?.takeIf { it.isNotBlank() }.or(DEFAULT_SWAGGER_HUB_HOST)
  }

  fun isSwaggerHubUrl(host: String, project: Project?): Boolean {
    val hubHost = retrieveHubHost(project)
    // A hub address without a scheme may carry a port ("127.0.0.1:8080"); only its host is compared.
    return host == (buildUrlFrom(hubHost)?.host ?: hubHost.substringBefore(':'))
  }

  fun retrieveSpecifications(request: HubRequest): List<HubSpecificationModel> {
    return try {
      HttpRequests
        .request(buildUrl(request))
        .forceHttps(true)
        .tuner { connection ->
          SwConnectionTuner.tuneConnection(connection, request.project)
        }
        .connect {
          // A response that cannot be parsed gives null, which orEmpty turns into an empty list.
          // mapNotNull drops entries that have no name or no Swagger URL.
          tryParseResponse(it)?.apis?.mapNotNull { hubSpecification ->
            collectApisInformation(hubSpecification, request)
          }
        }
        .orEmpty()
    }
    catch (e: IOException) {
      // A hub that cannot be reached (or answers with an error) is reported like an unreadable answer: a warning and no APIs.
      Logger.getInstance(this::class.java).warn("Unable to reach swagger hub", e)
      emptyList()
    }
  }

  /**
   * A URL that ends in .yaml or .json is returned as is. Otherwise "swagger.yaml" is appended as a
   * path segment, so ".../apis/acme/petstore/1.0" becomes ".../1.0/swagger.yaml". A URL that
   * buildUrlFrom cannot handle is returned unchanged.
   */
  fun assembleSpecificationUrl(partialUrl: String): String {
    return if (
      partialUrl.endsWith(".yaml") ||
      partialUrl.endsWith(".json")
    ) {
      partialUrl
    }
    else {
      buildUrlFrom(partialUrl)
        ?.addPathSegment("swagger.yaml")
        ?.toString() ?: partialUrl
    }
  }

  /**
   * JsonProcessingException extends IOException, so its catch must come first to keep the two
   * warnings distinct. Both errors end as null instead of an exception.
   */
  private fun tryParseResponse(request: HttpRequests.Request): ApisJson? {
    return try {
      mapper.readValue(request.inputStream, ApisJson::class.java)
    }
    catch (e: JsonProcessingException) {
      Logger.getInstance(this::class.java).warn("Unable to map swagger hub response into jackson wrapper", e)
      null
    }
    catch (e: IOException) {
      Logger.getInstance(this::class.java).warn("Unable to read specifications from swagger hub into apis.json format", e)
      null
    }
  }

  private fun collectApisInformation(specification: HubSpecification, request: HubRequest): HubSpecificationModel? {
    // Properties are keyed by their type, and those without a type are skipped. If two properties
    // share a type, the later one wins.
    val attributes: Map<String, Property> = specification.properties
      .orEmpty()
      .mapNotNull { property ->
        property.type?.let { type ->
          type to property
        }
      }
      .toMap()

    val name = specification.name ?: return null
    val description = specification.description ?: ""
    val url = attributes["Swagger"]?.url ?: return null
    val isPrivate = attributes["X-Private"]?.value?.toBoolean() ?: false
    val isPublished = attributes["X-Published"]?.value?.toBoolean() ?: false
    // A non-empty owner from the request takes priority. Otherwise the owner is parsed from the
    // Swagger URL, which may give null.
    val owner = request.owner.takeIf { !it.isNullOrEmpty() } ?: getOwnerFromUrl(url)
    val swaggerVersion = attributes["X-OASVersion"]?.value ?: ""

    // An X-OASVersion of "2.0" maps to Swagger 2 and "3.0.1" maps to OpenAPI 3. A missing or
    // different version leaves the type null.
    val specType = when {
      (swaggerVersion.startsWith("2")) -> {
        SwSpecificationType.SWAGGER_2
      }
      (swaggerVersion.startsWith("3")) -> {
        SwSpecificationType.OPENAPI_3
      }
      else -> null
    }

    return HubSpecificationModel(name, description, url, isPrivate, isPublished, owner, specType)
  }

  private fun buildUrl(request: HubRequest): String {
    val hubHost = retrieveHubHost(request.project)
    // The owner parameter is added only when it is non-null. Every other parameter is always sent,
    // with specType fixed to API.
    return (
      buildUrlFrom(hubHost) ?: URIBuilder().apply {
        scheme = "https"

        host = hubHost.removePrefix("/").removeSuffix("/")
      }
      )
      .addPathSegment("specs")
      .addQueryParameter("query", request.searchedValue)
      .addParameterIfNotNull("owner", request.owner)
      .addQueryParameter("state", request.stateType.state)
      .addQueryParameter("visibility", request.visibilityType.visibility)
      .addQueryParameter("specType", "API")
      .addQueryParameter("order", request.sortingAndOrdering.order)
      .addQueryParameter("sort", request.sortingAndOrdering.sort)
      .addQueryParameter("limit", request.limit.toString())
      .addQueryParameter("page", request.page.toString())
      .toString()
  }

  // The owner is the path segment right after "/apis/" in a hub specification URL
  private fun getOwnerFromUrl(url: String): String? {
    // matchEntire needs the whole URL to match, so a URL without an "/apis/<owner>/" part gives
    // null.
    return GENERIC_HUB_SPECIFICATION_URL_PATTERN
      .matchEntire(url)
      ?.groupValues
      ?.get(OWNER_GROUP_INDEX)
  }
}
