/*
 * Holds an import resolve context built once from a JSConfig, copying its root dirs, symlink flag,
 * base URL, config directory, path mappings and mapping root at construction. Getters return those
 * stored values, and equals and hashCode compare the same six fields, so two instances built from
 * matching configs compare equal. The roots provider is created lazily around this instance.
 */
package com.intellij.lang.javascript.frameworks.modules.resolver

import com.intellij.javascript.nodejs.NodeModuleDirectorySearchProcessor
import com.intellij.lang.javascript.config.JSConfig
import com.intellij.lang.javascript.config.JSImportResolveContext
import com.intellij.lang.javascript.frameworks.modules.JSDirectorySearchProcessor
import com.intellij.lang.javascript.frameworks.modules.JSModulePathSubstitution
import com.intellij.lang.javascript.modules.JSFileResolveRootsProvider
import com.intellij.openapi.vfs.VirtualFile

/**
 * The internal constructor limits creation to this module.
 */
open class JSImportConfigResolveContextImpl internal constructor(config: JSConfig) : JSImportResolveContext {
  private val myRootDirs: MutableCollection<VirtualFile>
  private val myPreserveSymlinks: Boolean
  private val myBaseUrl: VirtualFile?
  private val myContainingDirectory: VirtualFile
  private val myPathsMappings: Collection<JSModulePathSubstitution>
  private val myMappingRoots: Collection<VirtualFile>
  /**
   * Created on first use and bound to this context, so its source-root decisions read this
   * instance's settings; equality and hashing ignore it.
   */
  private val myRootsProvider by lazy { JSDefaultFileReferenceRootsProvider(this) }


  init {
    myRootDirs = config.rootDirsFiles
    myPreserveSymlinks = config.preserveSymlinks()
    myBaseUrl = config.baseUrl
    myContainingDirectory = config.configDirectory
    myPathsMappings = config.paths

    // Mapping roots always form a one-element list holding the config's single mapping root.
    myMappingRoots = listOf<VirtualFile>(config.mappingRoot)
  }

  override fun getRootDirs(): Collection<VirtualFile> {
    return myRootDirs
  }

  override fun preserveSymlinks(): Boolean {
    return myPreserveSymlinks
  }

  override fun baseUrl(): VirtualFile? {
    return myBaseUrl
  }

  override fun pathsMappings(): Collection<JSModulePathSubstitution> {
    return myPathsMappings
  }

  override fun getMappingRoots(): Collection<VirtualFile> {
    return myMappingRoots
  }

  override fun getRootsProvider(): JSFileResolveRootsProvider {
    return myRootsProvider
  }

  override fun contextDirectory(): VirtualFile {
    return myContainingDirectory
  }

  /**
   * Every instance uses the shared node module directory search processor.
   */
  override fun getNodeModuleSearchProcessor(): JSDirectorySearchProcessor {
    return NodeModuleDirectorySearchProcessor.PROCESSOR
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // Comparing javaClass rather than using is keeps a subclass instance from equalling a base
    // instance.
    if (other == null || javaClass != other.javaClass) return false

    val context = other as JSImportConfigResolveContextImpl

    if (myRootDirs != context.myRootDirs) return false
    if (myPreserveSymlinks != context.myPreserveSymlinks) return false
    if (myBaseUrl != context.myBaseUrl) return false
    if (myContainingDirectory != context.myContainingDirectory) return false
    if (myPathsMappings != context.myPathsMappings) return false
    if (myMappingRoots != context.myMappingRoots) return false

    return true
  }

  /**
   * Combines the same fields as equals with the usual multiplier 31; a null base URL adds 0.
   */
  override fun hashCode(): Int {
    var result = myRootDirs.hashCode()
    result = 31 * result + myPreserveSymlinks.hashCode()
    result = 31 * result + (myBaseUrl?.hashCode() ?: 0)
    result = 31 * result + myContainingDirectory.hashCode()
    result = 31 * result + myPathsMappings.hashCode()
    result = 31 * result + myMappingRoots.hashCode()
    return result
  }
}
