/*
 * Works out, for a file inside a workspace-style monorepo, the name of the nearest ancestor
 * directory that holds a valid package.json, and builds display names of the form "pkg > name"
 * from it. guessContextPackageName checks the registry flag, then the cached monorepo flag, then
 * walks up from the file against the cached set of package.json directories. Both caches are
 * filled lazily. A package.json change event clears both of them. The monorepo flag is also
 * recomputed whenever the VFS structure modification count moves.
 */
package com.intellij.javascript.nodejs.monorepo

import com.intellij.javascript.nodejs.PackageJsonData
import com.intellij.javascript.nodejs.packageJson.PackageJsonFileManager
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil
import com.intellij.lang.javascript.psi.util.JSProjectUtil
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import kotlin.jvm.JvmStatic

@Service(Service.Level.PROJECT)
class JsMonorepoNameManager(private val project: Project) : Disposable {

  /**
   * Holds the last monorepo check together with the VFS structure count it was computed at. A
   * stale count makes isWorkspaceMonorepo compute it again.
   */
  @Volatile
  private var workspaceMonorepoCached: CachedResult? = null

  /**
   * Cached parent directories of the valid package.json files,
   * reset on [PackageJsonFileManager.CHANGES_TOPIC] events.
   */
  private var roots: Set<VirtualFile>? = null

  init {
    // The connection is tied to this service's lifetime through connect(this). Clearing both
    // fields makes the next guessContextPackageName call rebuild them.
    project.messageBus.connect(this).subscribe(PackageJsonFileManager.CHANGES_TOPIC, PackageJsonFileManager.PackageJsonChangesListener {
      workspaceMonorepoCached = null
      roots = null
    })
  }

  /**
   * Returns null for a null file, when the feature is off, when the project is not a workspace
   * monorepo, or when there are no valid package.json files. For example, with roots {/repo,
   * /repo/packages/app}, a file under /repo/packages/app/src gives "app", the directory name, not
   * the package.json "name" field.
   */
  fun guessContextPackageName(file: VirtualFile?): String? {
    if (file == null) return null
    if (!isEnabled()) return null

    if (!isWorkspaceMonorepo()) return null

    val roots = getRoots()
    if (roots.isEmpty()) return null

    return JSProjectUtil.traverseUpAndFindFirst(file) { if (roots.contains(it)) it else null }?.name
  }

  private fun getRoots(): Set<VirtualFile> {
    var result = roots
    if (result == null) {
      val validPackageJsonFiles = PackageJsonFileManager.getInstance(project).validPackageJsonFiles
      // Files without a parent are dropped, and toSet removes duplicate directories.
      result = validPackageJsonFiles.mapNotNull { it.parent }.toSet()
      roots = result
    }
    return result
  }

  private fun isWorkspaceMonorepo(): Boolean {
    val vfsModCount = VirtualFileManager.VFS_STRUCTURE_MODIFICATIONS.modificationCount
    val result = workspaceMonorepoCached

    // Recomputes when nothing is cached or the count has changed, e.g. cached at 41 and now 42.
    // Otherwise it reuses the stored flag.
    return if (result == null || result.vfsModCount != vfsModCount) {
      CachedResult(vfsModCount, calcIsWorkspaceMonorepo()).also { workspaceMonorepoCached = it }.isWorkspaceMonorepo
    }
    else result.isWorkspaceMonorepo
  }

  private fun calcIsWorkspaceMonorepo(): Boolean {
    // Without a guessable project directory the project never counts as a monorepo. Otherwise a
    // pnpm-workspace.yaml there, or a package.json there with a non-empty workspaces list, is
    // enough.
    val root = ProjectUtil.guessProjectDir(project) ?: return false
    return root.findChild("pnpm-workspace.yaml") != null
           || hasPackageJsonWithWorkspaces(root)
  }

  private fun hasPackageJsonWithWorkspaces(root: VirtualFile): Boolean =
    PackageJsonUtil.findChildPackageJsonFile(root)
      ?.let { PackageJsonData.getOrCreate(it) }
      ?.workspaces
      ?.isNotEmpty() == true

  private class CachedResult(val vfsModCount: Long, val isWorkspaceMonorepo: Boolean)

  override fun dispose() {}

  companion object {
    @JvmStatic
    fun getInstance(project: Project): JsMonorepoNameManager =
      project.service<JsMonorepoNameManager>()

    /**
     * The registry key defaults to true, so the feature is on unless it is switched off.
     */
    private fun isEnabled(): Boolean =
      Registry.`is`("js.show.package_name.in.run.configuration", true)

    /**
     * Note, in long names with multiple '>' symbols it is hard to tell
     * where the context package name ends and the configuration name begins.
     */
    @JvmStatic
    fun getNameWithContextPackage(contextPackagedName: String?, basicName: String): String {
      // For example, ("app", "start") gives "app > start", and (null, "start") gives "start".
      return if (contextPackagedName == null) basicName
      else "$contextPackagedName > $basicName"
    }

    /** Guessing that [name] contains a context packaged name */
    @JvmStatic
    fun isComposed(name: String): Boolean = name.contains(" > ")
  }
}
