/*
 * Picks a traverser by file type and hands out one shared instance per format, so every YAML or
 * JSON request reuses the same object; any other file type gets null.
 */
package com.intellij.swagger.core.traverser

import com.intellij.json.JsonFileType
import com.intellij.openapi.fileTypes.FileType
import com.intellij.swagger.core.traverser.impl.JsonSpecificationTraverser
import com.intellij.swagger.core.traverser.impl.YamlSpecificationTraverser
import org.jetbrains.yaml.YAMLFileType

/**
 * To obtain the appropriate traverser
 */
object SpecificationTraverserFactory {

  /**
   * The is-checks also match subclasses of these file types.
   */
  fun getTraverserFor(fileType: FileType): SpecificationTraverser? = when (fileType) {
    is YAMLFileType -> myYamlTraverser
    is JsonFileType -> myJsonTraverser
    else -> null
  }

  private val myYamlTraverser = YamlSpecificationTraverser()
  private val myJsonTraverser = JsonSpecificationTraverser()
}
