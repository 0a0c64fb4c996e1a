/*
 * Jackson models for Docker Hub repository search JSON, with a page wrapper, converted into
 * DockerSearch.Result entries; unknown JSON keys are ignored.
 */
package com.intellij.docker.agent.image.search

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.fasterxml.jackson.databind.deser.std.StringDeserializer
import com.intellij.docker.agent.util.nullize

//Example:
//{
//  "name": "docker-centos-x86_64",
//  "repository_type": "image",
//  "status": 1,
//  "description": "",
//  "is_private": false,
//  "is_automated": false,
//  "can_edit": false,
//  "star_count": 0,
//  "pull_count": 1699,
//  "last_updated": "2015-07-07T12:22:59.210648Z",
//  "is_migrated": false
//}
@JsonIgnoreProperties(ignoreUnknown = true)
internal class DockerHubRepository {

  @JsonProperty("user")
  var user: String? = null

  @JsonProperty("name")
  var name: String? = null

  @JsonProperty("namespace")
  var namespace: String? = null

  @JsonProperty("repository_type")
  var repository_type: String? = null

  /**
   * Numeric and boolean fields keep their initial 0 or false when the key is absent.
   */
  @JsonProperty("status")
  var status = 0

  @JsonProperty("description")
  @JsonDeserialize(using = EmptyStringToNullDeserializer::class)
  var description: String? = null

  @JsonProperty("is_private")
  var is_private = false

  @JsonProperty("is_automated")
  var is_automated = false

  @JsonProperty("can_edit")
  var can_edit = false

  @JsonProperty("star_count")
  var star_count = 0

  @JsonProperty("pull_count")
  var pull_count = 0L

  @JsonProperty("last_updated")
  var last_updated: String? = null

  @JsonProperty("is_migrated")
  var is_migrated = false

  @JsonIgnoreProperties(ignoreUnknown = true)
  class SinglePage {
    @JsonProperty("count")
    var count = 0

    @JsonProperty("next")
    var next: String? = null

    @JsonProperty("previous")
    var previous: String? = null

    @JsonProperty("results")
    var results: List<DockerHubRepository>? = null
  }

  /**
   * Example: name "nginx" with namespace "library" or none gives "nginx", while namespace
   * "bitnami" gives "bitnami/nginx"; a null name in the default namespace gives "".
   */
  fun toDockerSearchResult(): DockerSearch.Result = DockerSearch.Result(
    lookupText = (if (isDefaultNamespace) name else "$namespace/$name") ?: "",
    description = description,
    kind = DockerSearch.Result.Kind.IMAGE
  )

  internal val isDefaultNamespace: Boolean
    get() = namespace.isNullOrEmpty() || namespace == "library"

  private class EmptyStringToNullDeserializer : JsonDeserializer<String>() {
    /**
     * The standard string deserializer runs first, and its result is then passed through nullize.
     */
    override fun deserialize(p: JsonParser, ctxt: DeserializationContext): String? {
      return StringDeserializer.instance.deserialize(p, ctxt).nullize()
    }
  }
}
