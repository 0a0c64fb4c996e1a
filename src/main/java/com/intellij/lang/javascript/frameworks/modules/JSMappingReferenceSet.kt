/*
 * Builds the references for a module specifier that begins with a path-mapping alias.
 * getAliasedAndExactReferences makes two kinds: an exact reference over the whole unquoted text,
 * and parent references over only the alias followed by file references for the rest. Those file
 * references come from MappingFileReferenceSet, whose DelegateReferenceContext forwards every
 * setting to the outer context except default roots, which it gets by resolving the parent
 * references to directories. host, offsetInHost and context are shared by all created references,
 * and subclasses can change how parent and exact references are made and resolved.
 */
package com.intellij.lang.javascript.frameworks.modules

import com.intellij.lang.javascript.config.JSImportResolveContext
import com.intellij.lang.javascript.frameworks.modules.resolver.JSFileReferenceContext
import com.intellij.lang.javascript.psi.resolve.JSResolveResult
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Condition
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiPolyVariantReference
import com.intellij.psi.PsiReference

open class JSMappingReferenceSet(protected val unquotedRefText: String,
                                 protected val host: PsiElement,
                                 private val offsetInHost: Int,
                                 protected val context: JSFileReferenceContext) {

  /**
   * Always puts the parent-directory reference first. The path-mapping reference is added only
   * when the mapping info has a non-null element, and both cover the same alias range.
   */
  protected open fun createParentReferences(moduleMappingInfo: JSModuleMappingInfo, rangeInHost: TextRange, refText: String, paths: Collection<String>): Collection<PsiPolyVariantReference> {
    val element = moduleMappingInfo.element
    return ArrayList<PsiPolyVariantReference>().apply {
      add(JSExactParentDirectoryReference(host, rangeInHost, paths))
      if (element != null) {
        add(JSPathMappingReference(host, rangeInHost, moduleMappingInfo, refText))
      }
    }
  }

  protected open fun createExactReference(rangeInHost: TextRange, paths: Collection<String>): PsiPolyVariantReference {
    // The anonymous exact reference accepts files without an extension and takes its implicit
    // extensions, directory search processor and weight from the shared context.
    return object : JSExactFileReference(host, rangeInHost, paths, context.implicitExtensions) {
      override fun acceptFileWithoutExtension(): Boolean = true

      override fun createNodeProcessor(): JSDirectorySearchProcessor {
        return context.nodeModuleSearchProcessor
      }

      override fun getWeight(): Int {
        return context.referencesWeight
      }
    }
  }

  /**
   * The exact reference comes first, then the aliased ones. An empty path collection skips its
   * part, so two empty collections give an empty list.
   */
  fun getAliasedAndExactReferences(moduleMappingInfo: JSModuleMappingInfo, aliasPaths: Collection<String>, exactPaths: Collection<String>): Collection<PsiReference> {
    val refs = mutableListOf<PsiReference>()
    if (exactPaths.isNotEmpty()) {
      refs.add(getExactReference(exactPaths))
    }
    if (aliasPaths.isNotEmpty()) {
      refs.addAll(getAliasedReferences(moduleMappingInfo, aliasPaths))
    }
    return refs
  }

  private fun getExactReference(exactPaths: Collection<String>): PsiPolyVariantReference {
    // Covers the full unquoted text: offset 1 with text "@app/foo" gives the range 1..9.
    val range = TextRange.create(offsetInHost, offsetInHost + unquotedRefText.length)
    return createExactReference(range, exactPaths)
  }

  private fun getAliasedReferences(moduleMappingInfo: JSModuleMappingInfo, aliasPaths: Collection<String>): Collection<PsiReference> {

    val aliasText = moduleMappingInfo.mappedName

    // Needs a character at index aliasText.length, so the text must be longer than the alias.
    // endsWithSlash is true when that character is not '/'. Alias "@app" with "@app/foo" gives
    // false. Alias "@app" with "@application" gives true, and since the alias has no trailing
    // slash, no references are returned. Alias "@app/" with "@app/foo" gives true and goes on.
    val endsWithSlash = unquotedRefText[aliasText.length] != '/'
    if (endsWithSlash && !aliasText.endsWith("/")) {
      return emptyList()
    }

    // Parent references span only the alias prefix, not the separator or the remainder.
    val range = TextRange.create(offsetInHost, offsetInHost + aliasText.length)
    val parentReferences = createParentReferences(moduleMappingInfo, range, aliasText, aliasPaths)

    val refs = mutableListOf<PsiReference>()
    refs.addAll(parentReferences)

    // references for mapping roots
    val fileReferencesText = unquotedRefText.substring(aliasText.length + if (endsWithSlash) 0 else 1)
    // Skips the separating slash only when it lies outside the alias. Alias "@app" with "@app/foo"
    // at offset 1 gives text "foo" starting at 6. Alias "@app/" also gives "foo" at 6, with
    // nothing skipped.
    val offsetForFileReferences = offsetInHost + aliasText.length + if (endsWithSlash) 0 else 1
    // The set gets a DelegateReferenceContext built from these same parent references, so its
    // default roots are the directories those references resolve to.
    val fileRefSet = MappingFileReferenceSet(parentReferences, fileReferencesText, offsetForFileReferences)

    refs.addAll(fileRefSet.allReferences)
    return refs
  }

  /**
   * Path-mapping references are left out. Every other reference is multi-resolved, and only
   * results that are file system items with a virtual file are kept, flattened into one list in
   * reference order.
   */
  protected open fun resolveParentRefs(parentReferences: Collection<PsiPolyVariantReference>): List<VirtualFile> {
    return parentReferences.asSequence().filter { it !is JSPathMappingReference }.map { ref ->
      ref.multiResolve(false)
    }.flatMap { resolve ->
      JSResolveResult.toElements(resolve).asSequence()
    }.filterIsInstance<PsiFileSystemItem>().mapNotNull { psi ->
      psi.virtualFile
    }.toList()
  }

  /**
   * Context handed to MappingFileReferenceSet. Every member forwards to the outer context except
   * getDefaultRoots.
   */
  inner class DelegateReferenceContext(private val parentReferences: Collection<PsiPolyVariantReference>) : JSFileReferenceContext {
    override fun contextDirectory(): VirtualFile {
      return this@JSMappingReferenceSet.context.contextDirectory()
    }

    override fun getRootDirs(): Collection<VirtualFile> {
      return this@JSMappingReferenceSet.context.rootDirs
    }

    override fun getMappingRoots(): Collection<VirtualFile> {
      return this@JSMappingReferenceSet.context.mappingRoots
    }

    override fun getImplicitExtensions(): Array<String> {
      return this@JSMappingReferenceSet.context.implicitExtensions
    }

    override fun isUrlEncoded(): Boolean {
      return this@JSMappingReferenceSet.context.isUrlEncoded
    }

    override fun getReferencesWeight(): Int {
      return this@JSMappingReferenceSet.context.referencesWeight
    }

    override fun isAllowFolders(): Boolean {
      return this@JSMappingReferenceSet.context.isAllowFolders
    }

    override fun getReferenceCompletionFilter(): Condition<PsiFileSystemItem> {
      return this@JSMappingReferenceSet.context.referenceCompletionFilter
    }

    override fun getNodeModuleSearchProcessor(): JSDirectorySearchProcessor {
      return this@JSMappingReferenceSet.context.nodeModuleSearchProcessor
    }

    override fun getPrefixPostfix(): Collection<JSImportResolveContext.PrefixPostfix> {
      return this@JSMappingReferenceSet.context.prefixPostfix
    }

    override fun pathsMappings(): Collection<JSModulePathSubstitution> {
      return this@JSMappingReferenceSet.context.pathsMappings()
    }

    override fun baseUrl(): VirtualFile? {
      return this@JSMappingReferenceSet.context.baseUrl()
    }

    override fun preserveSymlinks(): Boolean {
      return this@JSMappingReferenceSet.context.preserveSymlinks()
    }

    override fun getModuleSuffixes(): Collection<String> {
      return this@JSMappingReferenceSet.context.moduleSuffixes
    }

    override fun isNodeLikeResolution(): Boolean {
      return this@JSMappingReferenceSet.context.isNodeLikeResolution
    }

    /**
     * Ignores the project, module name and context file, and returns the directories resolved from
     * the parent references, computed again on every call.
     */
    override fun getDefaultRoots(project: Project, moduleName: String, contextFile: VirtualFile): List<VirtualFile> {
      return this@JSMappingReferenceSet.resolveParentRefs(parentReferences)
    }
  }

  inner class MappingFileReferenceSet : JSModuleFileReferenceSet {
    val parentReferences: Collection<PsiPolyVariantReference>

    constructor(parentReferences: Collection<PsiPolyVariantReference>, context: JSFileReferenceContext, str: String, startInElement: Int) : super(str, context, host, startInElement) {
      this.parentReferences = parentReferences
    }

    /**
     * Builds the delegating context from the same parent references it stores, so the stored list
     * and the context's roots stay in step.
     */
    constructor(parentReferences: Collection<PsiPolyVariantReference>, str: String, startInElement: Int) : this(parentReferences, DelegateReferenceContext(parentReferences), str, startInElement) {

    }

    /**
     * Reports the outer set's offset, which is the start of the whole specifier, not this set's
     * startInElement.
     */
    val startOffsetInHost: Int
      get() = this@JSMappingReferenceSet.offsetInHost
  }

}
