/*
 * Holds the shared state and detection logic behind the Kubernetes suggestion. A single key in the
 * application-level PropertiesComponent holds the dismissal flag. The banner's ignore action
 * writes it and the provider reads it. Detection turns a VirtualFile into PSI, then checks whether
 * the first YAML document's top-level mapping has both kind and apiVersion keys, caching the
 * answer per file.
 */
package com.intellij.docker.kubernetes

import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping

private const val KUBERNETES_PLUGIN_ID = "com.intellij.kubernetes"
private const val KUBERNETES_PLUGIN_NAME = "Kubernetes"
private const val KUBERNETES_FILES = "Kubernetes"
private const val KUBERNETES_SUGGESTION_DISMISSED_KEY = "promo.kubernetes.suggestion.dismissed"

/**
 * The provider returns null for any product code outside this set.
 */
internal val IDE_CODES_FOR_PROMOTION = setOf(
  "WS", // WebStorm
  "RM", // RubyMine
  "PY", // PyCharm
  "PS", // PhpStorm
  "GO", // GoLand
  "CL", // CLion
  "RD", // Rider
  "IU", // IntelliJ IDEA Ultimate Edition
  "IC", // IntelliJ IDEA Community Edition
  "PC", // PyCharm Community Edition
  "AS", // Android Studio
)

internal fun dismissPluginSuggestion() {
  PropertiesComponent.getInstance().setValue(KUBERNETES_SUGGESTION_DISMISSED_KEY, true)
}

internal fun isPluginSuggestionDismissed() : Boolean {
  return PropertiesComponent.getInstance().isTrueValue(KUBERNETES_SUGGESTION_DISMISSED_KEY)
}

internal fun detectKubernetesResource(project: Project, file: VirtualFile) : Boolean {
  return isKubernetesYaml(PsiManager.getInstance(project).findFile(file))
}

private fun isKubernetesYaml(file: PsiFile?) : Boolean {
  if (file !is YAMLFile) return false

  // The cached value depends only on this file, so it is recomputed only after the file's PSI
  // changes.
  return CachedValuesManager.getCachedValue(file) {
    CachedValueProvider.Result(computeKubernetesYaml(file), file)
  }
}

private fun computeKubernetesYaml(file: PsiFile): Boolean {
  // Only the first document is examined, and later documents in the same file are ignored.
  if (file is YAMLFile && isKubernetesDocument(file.documents.firstOrNull())) {
    return true
  }
  return false
}

private fun isKubernetesDocument(document: YAMLDocument?) : Boolean {
  // A missing document, or a top-level value that is a sequence or scalar, yields false.
  val root = document?.topLevelValue as? YAMLMapping ?: return false

  val kindKeyVal = root.getKeyValueByKeyIgnoreSpaces("kind")
  val apiVersionKeyVal = root.getKeyValueByKeyIgnoreSpaces("apiVersion")

  // Only the presence of both keys counts, not their values, so kind: Deployment with apiVersion:
  // apps/v1 matches, and so does any other mapping with both keys.
  return kindKeyVal != null && apiVersionKeyVal != null
}

private fun YAMLMapping.getKeyValueByKeyIgnoreSpaces(keyText: String): YAMLKeyValue? {
  // Keys are compared without surrounding whitespace.
  return keyValues.find { keyText == it.keyText.trim() }
}
