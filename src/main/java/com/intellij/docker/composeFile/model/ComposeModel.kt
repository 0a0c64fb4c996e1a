package com.intellij.docker.composeFile.model

import com.intellij.docker.composeFile.dsl.YamlModelBuilder
import org.jetbrains.yaml.meta.model.Field
import org.jetbrains.yaml.meta.model.YamlAnything
import org.jetbrains.yaml.meta.model.YamlEnumType

private val buildScalar: Field.() -> Unit = ComposeModelBuildScalarClosure

private val networkSequence: Field.() -> Unit = ComposeModelNetworkSequenceClosure

private fun YamlModelBuilder.isolation() {
  invoke("isolation",
         YamlEnumType("isolation").withLiterals("default", "process", "hyperv"))
}

// secrets
private fun YamlModelBuilder.secrets() {
  // Each list entry may be a plain reference or the long-syntax mapping. withMultiplicityMany
  // makes the key take a sequence of them, not a single value.
  invoke("secrets",
         SecretReferenceType(),
         metaClass("secretsRef:longSyntax") {
           // source
           invoke("source", SecretReferenceType())
           // target
           invoke("target", YamlModelBuilder.STRING_TYPE())
           // uid
           invoke("uid", YamlModelBuilder.INTEGER_TYPE(true))
           // gid
           invoke("gid", YamlModelBuilder.INTEGER_TYPE(true))
           // mode
           invoke("mode", YamlModelBuilder.INTEGER_TYPE(false))
         }).withMultiplicityMany()
}

// extension-field
private fun YamlModelBuilder.extensionField() {
  // Keys are matched by this regex, not by literal name, so any key starting with "x-" is accepted
  // and its value is not checked (YamlAnything).
  invoke("x-.*".toRegex(), "extension-field",
         YamlAnything())
}

// labels
private fun YamlModelBuilder.labels() {
  "labels".let { key ->
    invoke(key,
           YamlModelBuilder.DICTIONARY_WITH_ALLOWED_EMPTY_VALUE_TYPE(key)
    ).stringSequence()
  }
}

// deploy-config
private fun YamlModelBuilder.deployConfig() {
  // These keys go straight into the receiver, so callers choose which block they land in. order()
  // is separate so it can be added only where wanted.
  invoke("parallelism",
         YamlModelBuilder.INTEGER_TYPE(false))
  //delay
  invoke("delay", DurationType())
  //failure_action
  invoke("failure_action", YamlEnumType("failure_action")
    .withLiterals("continue", "rollback", "pause")
  )
  //monitor
  invoke("monitor", DurationType())
  //max_failure_ratio
  invoke("max_failure_ratio", YamlModelBuilder.NUMBER_TYPE(false))
}

// order
private fun YamlModelBuilder.order() {
  invoke("order", YamlEnumType("order")
    .withLiterals("stop-first", "start-first")
  )
}
