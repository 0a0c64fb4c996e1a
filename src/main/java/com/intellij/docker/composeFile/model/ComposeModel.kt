/*
 * Builds the YAML meta model for Docker Compose files: dockerComposeModel opens a YamlModelBuilder
 * for the given version, declares the top-level keys, nests the per-service keys through private
 * helper extensions and calls build() to return a YamlMetaClass. Each helper is an extension on
 * YamlModelBuilder, so it adds its keys to whichever mapping is being declared where it is called.
 * This lets one key set appear at several levels. Keys declared inside fromVersions blocks are
 * tied to the listed DefaultVersion, while keys declared outside them are not.
 */
package com.intellij.docker.composeFile.model

import com.intellij.docker.composeFile.dsl.DefaultVersion
import com.intellij.docker.composeFile.dsl.Markers
import com.intellij.docker.composeFile.dsl.YamlModelBuilder
import com.intellij.openapi.util.Version
import org.jetbrains.yaml.meta.model.Field
import org.jetbrains.yaml.meta.model.YamlAnything
import org.jetbrains.yaml.meta.model.YamlEnumType
import org.jetbrains.yaml.meta.model.YamlMetaClass
import org.jetbrains.yaml.meta.model.YamlStringType

/**
 * Held as a Field receiver lambda so it can be passed to apply on the service "build" field; apply
 * returns that same Field.
 */
private val buildScalar: Field.() -> Unit = ComposeModelBuildScalarClosure

/**
 * Applied the same way to the service-level "networks" field.
 */
private val networkSequence: Field.() -> Unit = ComposeModelNetworkSequenceClosure

/**
 * Any isolation value other than the three literals falls outside this enum type.
 */
private fun YamlModelBuilder.isolation() {
  "isolation"(YamlEnumType("isolation").withLiterals("default", "process", "hyperv"))
}

// secrets
private fun YamlModelBuilder.secrets() {
  "secrets"(SecretReferenceType(),
         "secretsRef:longSyntax".metaClass {
           // source
           "source"(SecretReferenceType())
           // target
           "target"(YamlModelBuilder.STRING_TYPE())
           // uid
           "uid"(YamlModelBuilder.INTEGER_TYPE(true))
           // gid
           "gid"(YamlModelBuilder.INTEGER_TYPE(true))
           // mode
           "mode"(YamlModelBuilder.INTEGER_TYPE(false))
         }).withMultiplicityMany()
}

// extension-field
private fun YamlModelBuilder.extensionField() {
  "x-.*".toRegex()("extension-field",
         YamlAnything())
}

// labels
private fun YamlModelBuilder.labels() {
  "labels".let { key ->
    key(
           YamlModelBuilder.DICTIONARY_WITH_ALLOWED_EMPTY_VALUE_TYPE(key)
    ).stringSequence()
  }
}

// deploy-config
private fun YamlModelBuilder.deployConfig() {
  "parallelism"(YamlModelBuilder.INTEGER_TYPE(false))
  //delay
  "delay"(DurationType())
  //failure_action
  "failure_action"(YamlEnumType("failure_action")
    .withLiterals("continue", "rollback", "pause")
  )
  //monitor
  "monitor"(DurationType())
  //max_failure_ratio
  "max_failure_ratio"(YamlModelBuilder.NUMBER_TYPE(false))
}

// order
private fun YamlModelBuilder.order() {
  "order"(YamlEnumType("order")
    .withLiterals("stop-first", "start-first")
  )
}

/**
 * The compose file model for the declared version; with no version every key of every version is
 * known. Version 1 files are the services mapping itself, so only version 2 and 3 files have the
 * top-level keys.
 */
fun dockerComposeModel(version: Version?): YamlMetaClass =
  YamlModelBuilder(null, "compose", version).apply {
    "version"(YamlModelBuilder.STRING_TYPE())
    "name"(YamlModelBuilder.STRING_TYPE())
    // Accepts any top-level key matching "x-.*", such as "x-common", with content of any shape.
    extensionField()
    "services"(Markers.TopLevelServicesGroup::class.java) {
      // Declared ahead of the ".*" service-name pattern; a key such as "x-defaults" matches both
      // patterns.
      extensionField()
      ".*".toRegex()("<name>", "<name>".metaClass(Markers.SingleComposeService::class.java) { service() })
    }
    "networks"() {
      ".*".toRegex()("<name>", YamlModelBuilder.UNSTRUCTURED_TYPE())
    }
    "volumes"() {
      ".*".toRegex()("<name>", YamlModelBuilder.UNSTRUCTURED_TYPE())
    }
    // Top-level named secrets are tied to version 3.1; each entry's mapping may hold only file,
    // external and name.
    fromVersions(arrayOf(DefaultVersion(3, 1))) {
      "secrets"() {
        ".*".toRegex()("<name>", "<name>".metaClass {
          "file"(YamlModelBuilder.STRING_TYPE())
          "external"(YamlModelBuilder.BOOLEAN_TYPE())
          "name"(YamlModelBuilder.STRING_TYPE())
        })
      }
    }
  }.build()

// one service
private fun YamlModelBuilder.service() {
  // Lets a single service carry its own "x-" keys alongside the regular service keys.
  extensionField()
  "image"(YamlModelBuilder.STRING_TYPE())
  "build"(YamlStringType.getInstance(), "build".metaClass {
    "context"(LocalFolderReferenceType("build.context"))
    "dockerfile"(YamlModelBuilder.STRING_TYPE())
    "args"(YamlModelBuilder.DICTIONARY_WITH_ALLOWED_EMPTY_VALUE_TYPE("args")).stringSequence()
    "target"(YamlModelBuilder.STRING_TYPE())
    // Build labels take the same form as service labels, either a mapping or, through
    // stringSequence, a list of strings such as "- tier=web".
    labels()
  }).apply(buildScalar)
  "command"(CommandType("command"))
  "entrypoint"(StringOrListType("entrypoint"))
  "container_name"(YamlModelBuilder.STRING_TYPE())
  "depends_on"(YamlModelBuilder.STRING_TYPE()).withMultiplicityMany()
  "environment"(YamlModelBuilder.DICTIONARY_WITH_ALLOWED_EMPTY_VALUE_TYPE("environment")).stringSequence()
  "env_file"(StringOrListType("env_file"))
  "ports"(YamlModelBuilder.STRING_TYPE()).withMultiplicityMany()
  "volumes"(YamlModelBuilder.STRING_TYPE()).withMultiplicityMany()
  "devices"(Devices()).withMultiplicityMany()
  "networks"(YamlModelBuilder.UNSTRUCTURED_TYPE()).apply(networkSequence)
  "restart"(YamlEnumType("restart").withLiterals("no", "always", "on-failure", "unless-stopped"))
  "mem_limit"(YamlModelBuilder.BYTE_TYPE())
  "working_dir"(YamlModelBuilder.STRING_TYPE())
  "user"(YamlModelBuilder.STRING_TYPE())
  // Limits the service-level isolation value to the enum declared in the isolation helper.
  isolation()
  labels()
  "healthcheck"() {
    "test"(StringOrListType("test"))
    "interval"(DurationType())
    "timeout"(DurationType())
    "retries"(YamlModelBuilder.INTEGER_TYPE(false))
    "disable"(YamlModelBuilder.BOOLEAN_TYPE())
  }
  // The deploy section is tied to version 3.0.
  fromVersions(arrayOf(DefaultVersion(3, 0))) {
    "deploy"() {
      "mode"(YamlEnumType("mode").withLiterals("replicated", "global"))
      "replicas"(YamlModelBuilder.INTEGER_TYPE(false))
      // Deploy labels reuse the same mapping-or-string-list form as service labels.
      labels()
      "update_config"() {
        // update_config and rollback_config call the same two helpers, so both sections accept an
        // identical set of keys.
        deployConfig()
        // The order helper adds the stop-first or start-first choice to this section.
        order()
      }
      "rollback_config"() {
        deployConfig()
        order()
      }
    }
  }
  // Service-level secrets are tied to version 3.1, the same version as the top-level secrets
  // section.
  fromVersions(arrayOf(DefaultVersion(3, 1))) {
    // Each list entry is either a plain secret reference or a long-syntax mapping with source,
    // target, uid, gid and mode.
    secrets()
  }
}

/**
 * A mapping that may be written as a list of "KEY=value" strings instead.
 */
fun Field.stringSequence(): Field =
  withRelationSpecificType(Field.Relation.SEQUENCE_ITEM, YamlModelBuilder.STRING_TYPE())
