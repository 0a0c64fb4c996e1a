package com.intellij.lang.javascript.library.typings

import com.intellij.lang.javascript.library.JSSyntheticLibraryProvider
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.AdditionalLibraryRootsProvider
import com.intellij.openapi.roots.SyntheticLibrary
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import javax.swing.Icon

class TypeScriptExternalDefinitionsRootsProvider : AdditionalLibraryRootsProvider(), JSSyntheticLibraryProvider {
  override fun getAdditionalProjectLibraries(project: Project): Collection<SyntheticLibrary> {
    val installService = TypeScriptExternalDefinitionsService.getInstance(project)
    val externalDefinitions: Set<TypeScriptPackageName> = installService.getCachedExternalDefinitions()
    // Roots are keyed by module name, in insertion order, so each name yields one root. A
    // package's own directory overwrites an earlier entry. A dependency is added only if no
    // earlier entry has its name, so when two packages share dependency "x", the first package's
    // "x" is kept.
    val roots: MutableMap<String, VirtualFile> = LinkedHashMap()
    val invalidPackages: MutableList<TypeScriptPackageName> = ArrayList()
    for (definition: TypeScriptPackageName in externalDefinitions) {
      // A package with no typings version path is skipped silently and is not counted as invalid.
      val typingsPath: String = TypeScriptExternalDefinitionsRegistry.getTypingsVersionPath(definition) ?: continue
      val nodeModulesDir: VirtualFile? = LocalFileSystem.getInstance().findFileByPath(FileUtil.join(typingsPath, "node_modules"))?.let {
        if (it.isValid) it else null
      }
      val moduleDir: VirtualFile? = nodeModulesDir?.findFileByRelativePath(definition.name)?.let {
        if (it.isValid) it else null
      }
      val dependentPackages = getDependentPackages(definition)
      // Null cached dependencies (not yet collected) make the package invalid, the same as missing
      // directories. An empty set is fine.
      if (nodeModulesDir != null && moduleDir != null && dependentPackages != null) {
        roots[definition.name] = moduleDir
        // dependency modules located in the same node_modules are added as roots too
        for (moduleName in dependentPackages) {
          val moduleFile = nodeModulesDir.findFileByRelativePath(moduleName)?.let {
            if (it.isValid) it else null
          }
          if (moduleFile != null) {
            roots.putIfAbsent(moduleName, moduleFile)
          }
        }
      }
      else {
        invalidPackages.add(definition)
      }
    }
    // One update is scheduled for the whole pass, however many packages are invalid.
    if (invalidPackages.isNotEmpty()) {
      LOG.info("Invalid packages provided: $invalidPackages")
      installService.scheduleUpdate()
    }
    // With no valid roots, no library is returned at all rather than an empty one.
    if (roots.isEmpty()) return ArrayList()
    val library: SyntheticLibrary = SyntheticLibrary.newImmutableLibrary(roots.values.toList())
    return mutableListOf(DynamicExternalDefinitionsLibrary(library))
  }

  private fun getDependentPackages(typingsPackage: TypeScriptPackageName): Set<String>? {
    return TypeScriptExternalDefinitionsRegistry.instance.getCachedModuleDependencies(typingsPackage)
  }

  override fun getRootsToWatch(project: Project): Collection<VirtualFile> {
    val installService = TypeScriptExternalDefinitionsService.getInstance(project)
    val destination = LinkedHashSet<VirtualFile>()
    for (packageName in installService.getCachedExternalDefinitions()) {
      // Invalid virtual files are dropped, so only existing version directories are watched.
      val file = TypeScriptExternalDefinitionsRegistry.getTypingsVersionPath(packageName)?.let {
        LocalFileSystem.getInstance().findFileByPath(it)?.takeIf { vf -> vf.isValid }
      }
      if (file != null) {
        destination.add(file)
      }
    }
    return destination
  }

  private class DynamicExternalDefinitionsLibrary(delegateLibrary: SyntheticLibrary)
    : TypeScriptDefinitionsSyntheticLibrary("DynamicExternalDefinitionsLibrary", delegateLibrary), ItemPresentation {
    override fun getIcon(unused: Boolean): Icon? {
      return null
    }

    override fun getPresentableText(): String {
      return "Project @types/*"
    }
  }

  companion object {
    private val LOG: Logger = Logger.getInstance(TypeScriptExternalDefinitionsRootsProvider::class.java)
  }
}
