/*
 * A resolve context with no config: the directory is fixed at construction and every other query
 * returns an empty collection, null or false, while the interface defaults stay in force
 * (node-like resolution, no suffixes). The roots provider is built once, on first use, from this
 * context. Equality depends only on the directory, so two contexts for the same directory are
 * interchangeable, for example when JSSimpleFileInclude compares its contexts.
 */
package com.intellij.lang.javascript.config

import com.intellij.javascript.nodejs.NodeModuleDirectorySearchProcessor
import com.intellij.lang.javascript.frameworks.modules.JSDirectorySearchProcessor
import com.intellij.lang.javascript.frameworks.modules.JSModulePathSubstitution
import com.intellij.lang.javascript.frameworks.modules.resolver.JSSimpleFileReferenceRootsProvider
import com.intellij.lang.javascript.modules.JSFileResolveRootsProvider
import com.intellij.openapi.vfs.VirtualFile

/**
 * A resolve context with no config: names resolve from the given directory and its node_modules,
 * without rootDirs, baseUrl or path mappings.
 */
class JSImportSimpleResolveContextImpl(private val contextDirectory: VirtualFile) : JSImportResolveContext {
  /**
   * Lazy because the provider takes this context, which can only be passed once construction is
   * done; later calls reuse the same provider.
   */
  private val myRootsProvider by lazy { JSSimpleFileReferenceRootsProvider(this) }

  override fun contextDirectory(): VirtualFile = contextDirectory

  override fun getRootDirs(): Collection<VirtualFile> = emptyList()

  override fun baseUrl(): VirtualFile? = null

  override fun pathsMappings(): Collection<JSModulePathSubstitution> = emptyList()

  override fun getMappingRoots(): Collection<VirtualFile> = emptyList()

  override fun preserveSymlinks(): Boolean = false

  override fun getRootsProvider(): JSFileResolveRootsProvider = myRootsProvider

  /**
   * One shared processor, independent of the directory.
   */
  override fun getNodeModuleSearchProcessor(): JSDirectorySearchProcessor = NodeModuleDirectorySearchProcessor.PROCESSOR

  /**
   * Equality and hashCode both use only contextDirectory, so they stay consistent.
   */
  override fun equals(other: Any?): Boolean =
    other is JSImportSimpleResolveContextImpl && other.contextDirectory == contextDirectory

  override fun hashCode(): Int = contextDirectory.hashCode()
}
