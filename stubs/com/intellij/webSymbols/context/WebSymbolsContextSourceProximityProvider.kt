// Stand-in for the web-symbols plug-in's context source proximity provider: how near a folder the named dependencies or tools are.
package com.intellij.webSymbols.context

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.intellij.openapi.vfs.VirtualFile

interface WebSymbolsContextSourceProximityProvider {

  fun calculateProximity(project: Project, dir: VirtualFile, sourceNames: Set<String>, sourceKind: SourceKind): Result

  enum class SourceKind {
    PackageManagerDependency,
    ProjectToolExecutable,
    IdeLibrary,
  }

  /**
   * The proximity of each source found (the smaller, the nearer) and the trackers the result depends on.
   */
  data class Result(
    val dependency2proximity: Map<String, Double> = emptyMap(),
    val modificationTrackers: Collection<ModificationTracker> = emptyList(),
  )
}
