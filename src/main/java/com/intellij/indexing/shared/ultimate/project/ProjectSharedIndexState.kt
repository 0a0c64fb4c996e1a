/*
 * Reads the project's intellij.yaml once, when the service is constructed, into an immutable State
 * of servers, consent overrides and the wait flag. Later edits to the file are not seen by this
 * instance. resolvedProjectSettings exposes the servers with repeated URLs removed.
 */
package com.intellij.indexing.shared.ultimate.project

import com.intellij.indexing.shared.download.IndexDownloadConsentDecision
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import org.yaml.snakeyaml.Yaml
import java.nio.file.Files
import java.nio.file.Path

/**
 * The shared index settings a project keeps in intellij.yaml at its root:
 * ```
 * sharedIndex:
 *   project:
 *     - url: https://indexes.example/project
 *   consents:
 *     - kind: project
 *       decision: allowed
 *   waitForSharedIndexes: true
 * ```
 * The file is read when the service is created.
 */
@Service(Service.Level.PROJECT)
class ProjectSharedIndexState(private val project: Project) {
  class Consent(val kind: String, val decision: IndexDownloadConsentDecision)

  class State(
    val projects: List<ProjectSharedIndexSetting> = emptyList(),
    val consents: List<Consent> = emptyList(),
    val waitForSharedIndexes: Boolean = false,
  )

  /**
   * With no base path, or no file, every setting takes its default: no servers, no consents and no
   * waiting.
   */
  val state: State = project.basePath?.let { readState(Path.of(it, CONFIG_FILE_NAME)) } ?: State()

  val waitForSharedIndexes: Boolean get() = state.waitForSharedIndexes

  companion object {
    const val CONFIG_FILE_NAME: String = "intellij.yaml"

    internal fun readState(file: Path): State? {
      // Only a missing file returns null. An existing file that has no usable sharedIndex map
      // yields an empty State instead.
      if (!Files.isRegularFile(file)) return null
      // An empty document loads as null, which the safe cast also turns into an empty State.
      val root = Files.newBufferedReader(file).use { Yaml().load<Any?>(it) } as? Map<*, *> ?: return State()
      val sharedIndex = root["sharedIndex"] as? Map<*, *> ?: return State()
      val projects = (sharedIndex["project"] as? List<*>).orEmpty().mapNotNull { entry ->
        val map = entry as? Map<*, *> ?: return@mapNotNull null
        // An entry without url is skipped. resolveCommits counts only when it is a YAML boolean;
        // any other value falls back to true.
        val url = map["url"]?.toString() ?: return@mapNotNull null
        ProjectSharedIndexSetting(url, map["indexId"]?.toString(), map["resolveCommits"] as? Boolean ?: true)
      }
      val consents = (sharedIndex["consents"] as? List<*>).orEmpty().mapNotNull { entry ->
        val map = entry as? Map<*, *> ?: return@mapNotNull null
        val kind = map["kind"]?.toString() ?: return@mapNotNull null
        // The match ignores case, so "allowed" gives ALLOWED. A missing or unrecognized decision
        // becomes UNKNOWN.
        val decision = IndexDownloadConsentDecision.values().firstOrNull { it.name.equals(map["decision"]?.toString(), ignoreCase = true) }
                       ?: IndexDownloadConsentDecision.UNKNOWN
        Consent(kind, decision)
      }
      // Only a YAML boolean is read here; a quoted string such as "true" gives false.
      return State(projects, consents, sharedIndex["waitForSharedIndexes"] as? Boolean ?: false)
    }
  }
}

/**
 * The project shared index servers that the project's settings name, without repeats of a URL.
 */
fun resolvedProjectSettings(project: Project): List<ProjectSharedIndexSetting> {
  val service = project.getService(ProjectSharedIndexState::class.java) ?: return emptyList()
  return service.state.projects.distinctBy { it.url.trimEnd('/') }
}
