/*
 * Parses Docker Compose YAML with one shared Jackson YAML mapper that has two custom deserializers
 * registered. The configuration deserializer reads the whole document as a tree, asks the
 * companion function which format it is, and maps the same tree to the V1 or V2 bean. The
 * environment deserializer accepts either the list form or the map form of an environment section.
 */
package com.intellij.docker.agent.compose.beans

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonMappingException
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.module.SimpleModule
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import com.intellij.docker.agent.compose.beans.v1.DockerComposeConfigurationV1
import com.intellij.docker.agent.compose.beans.v2.DockerComposeConfigurationV2
import com.intellij.docker.agent.util.DockerComposeData

class DockerComposeDeserializer {
  class Configuration : JsonDeserializer<DockerComposeConfiguration?>() {
    override fun deserialize(jp: JsonParser, context: DeserializationContext): DockerComposeConfiguration {
      // The whole tree is read first so that the version field can be inspected before the target
      // bean class is chosen.
      val node: JsonNode = jp.codec.readTree(jp)
      val version = getDockerComposeConfigurationVersion(node, jp)
      return when (version) {
        // A file with a services section but no version is mapped to the V2 bean, the same as an
        // explicit 2.x or 3.x file.
        DockerComposeVersion.Implicit -> mapper.treeToValue(node, DockerComposeConfigurationV2::class.java)
        is DockerComposeVersion.V1 -> mapper.treeToValue(node, DockerComposeConfigurationV1::class.java)
        is DockerComposeVersion.Explicit -> {
          mapper.treeToValue(node, DockerComposeConfigurationV2::class.java)
        }
      }
    }
  }

  class Environment : JsonDeserializer<DockerComposeEnvironment?>() {
    override fun deserialize(jp: JsonParser, context: DeserializationContext): DockerComposeEnvironment {
      val node = jp.readValueAsTree<JsonNode>()
      // The list form, such as ["A=1"], goes to fromList, and the map form, such as {A: 1}, goes
      // to fromMap.
      if (node.isArray) {
        val t = context.typeFactory.constructCollectionType(MutableList::class.java, String::class.java)
        val list = mapper.convertValue<MutableList<String>>(node, t)
        return DockerComposeEnvironment.fromList(list)
      }
      if (node.isObject) {
        // Values are typed as Any so that numbers and booleans convert without failing.
        val t = context.typeFactory.constructMapType(MutableMap::class.java, String::class.java, Any::class.java)
        val map = mapper.convertValue<MutableMap<String, Any?>>(node, t)
        return DockerComposeEnvironment.fromMap(map)
      }
      // A scalar or null environment is rejected here.
      throw JsonMappingException.from(context.parser, "Environment is expected to be either dictionary or list")
    }
  }

  companion object {
    /**
     * Because the deserializers are registered here, every field typed as
     * DockerComposeConfiguration or DockerComposeEnvironment is parsed by the classes above.
     */
    val mapper = ObjectMapper(YAMLFactory())
      .registerKotlinModule()
      .apply {
        SimpleModule().apply {
          addDeserializer(
            DockerComposeConfiguration::class.java,
            Configuration()
          )
          addDeserializer(
            DockerComposeEnvironment::class.java,
            Environment()
          )
        }.run(::registerModule)
      }

    // A textual "version" field must be 2.x or 3.x; without it, a "services" section means the implicit format, otherwise V1
    @Throws(JsonMappingException::class)
    fun getDockerComposeConfigurationVersion(node: JsonNode, parser: JsonParser): DockerComposeVersion {
      // For example, "3.8" has major 3 and becomes Explicit("3.8"). A version that cannot be
      // parsed throws. A non-text version such as the number 3 is ignored and falls through to the
      // services check.
      return node["version"]?.takeIf(JsonNode::isTextual)?.textValue()?.let {
        when (DockerComposeData.Version.from(it)?.major?.toString()) {
          "2", "3" -> DockerComposeVersion.Explicit(it)
          else -> throw JsonMappingException.from(parser, "Unsupported docker compose configuration version: $it")
        }
      } ?: when {
        node.has("services") -> DockerComposeVersion.Implicit
        else -> DockerComposeVersion.V1
      }
    }
  }
}
