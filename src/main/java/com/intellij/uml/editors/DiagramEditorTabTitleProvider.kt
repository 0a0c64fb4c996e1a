/*
 * Gives diagram editor tabs their title: a UML virtual file shows its presentable name, and any
 * other file gets null. DumbAware lets it run during indexing.
 */
package com.intellij.uml.editors

import com.intellij.openapi.fileEditor.impl.EditorTabTitleProvider
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.uml.UmlVirtualFileSystem

internal open class DiagramEditorTabTitleProvider : EditorTabTitleProvider, DumbAware {
  override fun getEditorTabTitle(project: Project, file: VirtualFile): String? {
    return (file as? UmlVirtualFileSystem.UmlVirtualFile)?.presentableName
  }
}
