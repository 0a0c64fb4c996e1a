package com.intellij.uml.java.project.v2

import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.libraries.Library
import com.intellij.openapi.roots.libraries.LibraryTable
import com.intellij.openapi.roots.libraries.LibraryTablesRegistrar

/**
 * The returned listener must be passed to removeLibraryRenameListener with the same project, or it
 * stays registered on that project's library table.
 */
fun setupLibraryRenameListener(project: Project): LibraryTable.Listener {
  val listener = object : LibraryTable.Listener {
    // Renames are deliberately ignored here.
    override fun afterLibraryRenamed(library: Library, oldName: String?) { }
  }
  LibraryTablesRegistrar.getInstance().getLibraryTable(project).addListener(listener)
  return listener
}

fun removeLibraryRenameListener(project: Project, libraryTableListener: LibraryTable.Listener) {
  LibraryTablesRegistrar.getInstance().getLibraryTable(project).removeListener(libraryTableListener)
}
