/*
 * Filters the files the specification chooser offers, accepting a file only when the file type
 * registry reports it as YAML or JSON.
 */
package com.intellij.swagger.core.codegen.ui

import com.intellij.json.JsonFileType
import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.yaml.YAMLFileType

internal object SwaggerCodegenFragmentSettingsEditorCreateSpecificationChooserDescriptorClosure : (VirtualFile) -> Boolean {
  override fun invoke(file: VirtualFile): Boolean {
    val fileTypeRegistry = FileTypeRegistry.getInstance()
    return fileTypeRegistry.isFileOfType(file, YAMLFileType.YML) ||
           fileTypeRegistry.isFileOfType(file, JsonFileType.INSTANCE)
  }
}
