/*
 * Holds the app-wide compose meta model access and a helper that reads the declared version from a
 * YAML document.
 */
package com.intellij.docker.composeFile.model

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.util.ModificationTracker
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic
import org.jetbrains.yaml.meta.model.ModelAccess
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLMapping

@Service(Service.Level.APP)
class ComposeFileModel private constructor() {
  val composeMeta: ModelAccess = ComposeFileModelMetaAccess()

  companion object {
    @JvmField
    val TRACKER: ModificationTracker = ModificationTracker { 0 }

    @JvmStatic
    fun getInstance(): ComposeFileModel = service()

    // Returns null when the top level is not a mapping or has no version key. Otherwise it uses
    // the raw node text, so version: '3.8' yields 3.8.
    internal fun YAMLDocument.extractVersion(): String? {
      val topLevelValue = this.topLevelValue
      if (topLevelValue is YAMLMapping) {
        val versionNode = topLevelValue.getKeyValueByKey("version")?.value
        if (versionNode != null) {
          // removeSurrounding strips a quote only when the same quote is at both ends, so '3.8" is
          // left unchanged.
          return versionNode.text.removeSurrounding("'").removeSurrounding("\"")
        }
      }
      return null
    }
  }
}
