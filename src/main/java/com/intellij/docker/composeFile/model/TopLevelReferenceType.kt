/*
 * Completes names declared under a top-level key, which each subclass fixes as networks or
 * secrets. Lookups gather those names from every document of the containing YAML file.
 */
package com.intellij.docker.composeFile.model

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.codeInspection.ProblemsHolder
import org.jetbrains.yaml.meta.model.CompletionContext
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLScalar

/**
 * A reference to an object declared under a top-level key of the same file (networks, secrets);
 * completion offers the declared names.
 */
abstract class TopLevelReferenceType(name: String, private val topLevelKey: String) : ComposeScalarType(name) {
  /**
   * Left empty, so undeclared names are not reported.
   */
  override fun doValidateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
  }

  override fun getValueLookups(insertedScalar: YAMLScalar, completionContext: CompletionContext?): MutableList<LookupElement> {
    val file = insertedScalar.containingFile as? YAMLFile ?: return mutableListOf()
    // Every key under topLevelKey is offered. For example, networks with front and back yields
    // front and back. A document without the key, or whose value is not a mapping, adds nothing.
    return file.documents
      .mapNotNull { (it.topLevelValue as? YAMLMapping)?.getKeyValueByKey(topLevelKey)?.value as? YAMLMapping }
      .flatMap { it.keyValues }
      .mapTo(mutableListOf()) { LookupElementBuilder.create(it.keyText) }
  }
}

class NetworkReferenceType : TopLevelReferenceType("network", "networks")

class SecretReferenceType : TopLevelReferenceType("secret", "secrets")
