/*
 * Resolves an import specifier to a chain of VirtualFiles, one per path segment, ending at the
 * module file, and reports whether the whole chain matched. The public entry points parse the name
 * into path elements. They try a TypeScript lib shortcut first, then path mappings for
 * non-relative names, then each root from the roots provider, and finally rootDirs. At each stage
 * a full match returns at once, and otherwise the longest partial chain is kept. Each root walk
 * goes through loader, which picks a classic or a node-like walk. The last segment tries the exact
 * name, then names with extensions and suffixes, then prefix/postfix variants, and every resolved
 * file passes through toPreferredFileModule for canonical, symlink and tsconfig source
 * redirection.
 */
package com.intellij.lang.javascript.frameworks.modules.resolver

import com.intellij.injected.editor.VirtualFileWindow
import com.intellij.lang.ecmascript6.psi.impl.TypeScriptImportPathBuilder
import com.intellij.lang.ecmascript6.psi.impl.TypeScriptSymlinkLinkedProject
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil
import com.intellij.lang.javascript.config.JSDirectFileReferenceResolver
import com.intellij.lang.javascript.config.JSImportResolveContext
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil
import com.intellij.lang.javascript.frameworks.modules.JSFileModuleReference
import com.intellij.lang.javascript.frameworks.modules.JSPathMappingsUtil
import com.intellij.lang.javascript.frameworks.modules.JSPathResolution
import com.intellij.lang.javascript.modules.NodeModuleUtil
import com.intellij.lang.typescript.library.TypeScriptLibraryProvider
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigService
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil
import com.intellij.lang.typescript.tsconfig.TypeScriptFileImportsResolverImpl
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.newvfs.ManagingFS
import kotlin.math.min

open class JSFileImportsResolverImpl(
  protected val project: Project,
  protected val resolveContext: JSImportResolveContext,
  protected val defaultExtensions: Array<String>
) : JSDirectFileReferenceResolver {

  /**
   * Each extension is preceded by its suffixed forms, so suffixed files win. For example, suffixes
   * [".ios", ""] with extensions [".ts", ".js"] give [".ios.ts", ".ts", ".ios.js", ".js"]. Empty
   * suffixes are skipped because the bare extension is appended after each group anyway.
   */
  protected val extensionsWithSuffixes: Array<String> = if (resolveContext.moduleSuffixes.isEmpty()) {
    defaultExtensions
  } else {
    val result = ArrayList<String>()
    for (extension in defaultExtensions) {
      for (moduleSuffix in resolveContext.moduleSuffixes) {
        if (moduleSuffix.isNotEmpty()) {
          result.add(moduleSuffix + extension)
        }
      }
      result.add(extension)
    }
    result.toTypedArray()
  }

  /**
   * Same resolution as resolveDirectFile, reduced to its resolved target.
   */
  fun resolveFileModule(moduleName: String, contextFile: VirtualFile): VirtualFile? = resolveFileModuleImpl(moduleName, contextFile)

  private fun resolveFileModuleImpl(moduleName: String, contextFile: VirtualFile): VirtualFile? {
    ProgressManager.checkCanceled()
    return resolveModuleWithElements(moduleName, parseTextElements(moduleName), contextFile).resolvedTarget()
  }

  /**
   * Returns the full resolution, including a partial chain when not everything matched, so callers
   * can still use the prefix that resolved.
   */
  final override fun resolveDirectFile(moduleName: String, contextFile: VirtualFile): JSPathResolution {
    ProgressManager.checkCanceled()
    return resolveModuleWithElements(moduleName, parseTextElements(moduleName), contextFile);
  }

  private fun resolveModuleWithElements(
    moduleName: String,
    elements: Array<JSParsedPathElement>,
    contextFile: VirtualFile
  ): JSPathResolution {
    // The lib shortcut applies only to single-element names. For example, "lib.es2015.d.ts"
    // becomes "es2015". A name lacking the ".d.ts" end keeps its "lib." prefix too, because
    // removeSurrounding strips only when both ends match. If no library is found, normal
    // resolution continues.
    if (elements.size == 1 && moduleName.startsWith("lib.")) {
      val libShortName = moduleName.removeSurrounding("lib.", ".d.ts")
      val libFile = TypeScriptLibraryProvider.getService(project).findLibraryByShortName(libShortName)
      if (libFile != null) {
        return JSPathResolution(listOf(libFile), true, false)
      }
    }
    // A partial mapping result becomes the baseline that later root results must beat in chain
    // size.
    var partialResolved = JSPathResolution.EMPTY
    if (!JSFileReferencesUtil.isRelative(moduleName)) {
      val fromMapping = resolveFromPathMappings(moduleName)
      if (fromMapping.isFullChainResolved) return fromMapping;
      partialResolved = fromMapping
    }

    // Roots are tried in order and the first full chain wins. Partial results are compared so the
    // deepest one survives.
    val roots = collectRoots(moduleName, contextFile)
    val parsedElements = parseTextElements(moduleName)
    for (root in roots) {
      ProgressManager.checkCanceled()
      val result = loader(moduleName, parsedElements, root)
      if (!result.isFullChainResolved) {
        partialResolved = chooseBetterMatched(partialResolved, result)
        continue
      }
      return result
    }
    if (isExternalModuleNameRelative(moduleName)) {
      // An injected fragment has no real parent directory, so its host file supplies the
      // directory.
      val effectiveFile = if (contextFile is VirtualFileWindow) contextFile.delegate else contextFile
      val containingDirectory = effectiveFile.parent ?: return JSPathResolution.EMPTY
      val fromRootDirs = tryLoadModuleUsingRootDirs(moduleName, elements, containingDirectory)
      if (fromRootDirs.isFullChainResolved) return fromRootDirs
    }
    return partialResolved
  }

  /**
   * On equal size the old candidate is kept, so results found earlier take precedence over later
   * ones of the same depth.
   */
  private fun chooseBetterMatched(oldCandidate: JSPathResolution, newCandidate: JSPathResolution): JSPathResolution {
    val currentSize = oldCandidate.size()
    return if (newCandidate.size() > currentSize) newCandidate else oldCandidate
  }

  /**
   * Subclasses may narrow or extend the search roots. The default asks the context's roots
   * provider.
   */
  protected open fun collectRoots(moduleName: String, contextFile: VirtualFile): Collection<VirtualFile> {
    return resolveContext.rootsProvider.getDefaultRoots(project, moduleName, contextFile)
  }

  /**
   * Non-node resolution never descends into a directory's main file, because resolveDirectory is
   * false.
   */
  protected fun loader(
    relativePath: String,
    elements: Array<JSParsedPathElement>,
    directory: VirtualFile
  ): JSPathResolution = when {
    !resolveContext.isNodeLikeResolution -> loadModuleFromFileOrDirectory(relativePath, elements, directory, false)
    else -> nodeLoadModuleByRelativeName(relativePath, elements, directory)
  }

  /**
   * Walks elements from containingDirectory. Intermediate elements must exist as children, and a
   * miss returns the prefix found so far as unresolved. The last element goes to
   * loadModuleForLastPart, except for a trailing slash under resolveDirectory, where it is treated
   * as a directory.
   */
  private fun loadModuleFromFileOrDirectory(
    relativePath: String,
    elements: Array<JSParsedPathElement>,
    containingDirectory: VirtualFile,
    resolveDirectory: Boolean

  ): JSPathResolution {
    // A directory-style name such as "foo/" cannot name a file, so it fails without a walk when
    // directories are not resolved.
    if (relativePath.endsWith("/") && !resolveDirectory) {
      return JSPathResolution.EMPTY
    }
    var parent = containingDirectory
    val result = ArrayList<VirtualFile>()
    for ((index, jsParsedPathElement) in elements.withIndex()) {
      val name = jsParsedPathElement.text
      val isLast = (index == elements.size - 1)
      var candidate: VirtualFile?
      if (isLast && (!relativePath.endsWith("/") || !resolveDirectory)) {
        val candidateResolution = loadModuleForLastPart(name, parent, result, resolveDirectory)
        // A null here leaves the loop with the last element unresolved, so the size check below
        // reports a partial chain.
        if (candidateResolution != null) return candidateResolution
      } else {
        candidate = resolvePathElement(parent, name)
        if (candidate == null) {
          return JSPathResolution(result, false, false)
        }
        if (isLast && candidate.isDirectory) {
          // resolve directory
          candidate = loadNodeModuleFromDirectory(candidate)
        }
        // When the directory has no acceptable main file, the directory itself is returned as the
        // resolved target.
        if (candidate == null) {
          val isDirectory = resolvePathElement(parent, name)?.isDirectory == true
          if (isDirectory) {
            return createResolved(result, resolvePathElement(parent, name)!!)
          } else {
            return JSPathResolution(result, false, false)
          }
        }
        parent = candidate
        result.add(candidate)
      }
    }
    // Reached when the last element failed. With zero elements the empty chain counts as fully
    // resolved, since 0 equals 0.
    return JSPathResolution(result, result.size == elements.size, false)
  }

  /**
   * The exact name is tried before any extension or prefix variant, so an existing "foo" beats
   * "foo.ts".
   */
  protected open fun loadModuleForLastPart(
    name: String,
    parent: VirtualFile,
    result: MutableList<VirtualFile>,
    resolveDirectory: Boolean
  ): JSPathResolution? {
    loadModuleForLastPartDirectly(name, parent, resolveDirectory, result)?.let { return@loadModuleForLastPart it }
    loadModuleForLastPartWithModification(name, parent, result)?.let { return@loadModuleForLastPart it }
    return null
  }

  /**
   * For an existing directory, the node main file is preferred when resolveDirectory is set. The
   * bare directory is accepted only if folders are allowed, and otherwise null lets the extension
   * variants run.
   */
  protected fun loadModuleForLastPartDirectly(
    name: String,
    parent: VirtualFile,
    resolveDirectory: Boolean,
    result: MutableList<VirtualFile>
  ): JSPathResolution? {
    if (allowDirectResolve(name)) {
      val exactFile = resolvePathElement(parent, name)
      if (exactFile != null) {
        if (resolveDirectory && exactFile.isDirectory) {
          val loaded = loadNodeModuleFromDirectory(exactFile)
          if (loaded != null) {
            return createResolved(result, loaded)
          }
        }
        if (!exactFile.isDirectory || resolveContext.isAllowFolders) {
          return createResolved(result, exactFile)
        }
      }
    }
    return null
  }

  protected fun loadModuleForLastPartWithModification(
    name: String,
    parent: VirtualFile,
    result: MutableList<VirtualFile>
  ): JSPathResolution? {
    // try to add default extensions as last chance
    tryAddingExtensions(parent, name)?.let { return createResolved(result, it) }
    // For a name like "foo.js", the extension list is retried on "foo", so a sibling such as
    // "foo.ts" can match. Directories found this way are ignored.
    if (TypeScriptUtil.isJavaScriptFile(name)) {
      val nameWithoutExtension = FileUtil.getNameWithoutExtension(name)
      tryAddingExtensions(parent, nameWithoutExtension)?.let {
        // The labelled return leaves only the lambda, so a directory match falls through to the
        // prefix/postfix loop.
        if (it.isDirectory) return@let
        return createResolved(result, it)
      }
    }
    // For example, prefix "_" and postfix ".scss" map "vars" and "vars.scss" to "_vars.scss".
    // Names already starting with the prefix are skipped.
    for (prefixPostfix in resolveContext.prefixPostfix) {
      val prefix = prefixPostfix.prefix
      var postfix = prefixPostfix.postfix
      if (!name.startsWith(prefix)) {
        postfix = if (name.endsWith(postfix)) {
          ""
        } else {
          postfix
        }
        parent.findChild(prefix + name + postfix)?.let {
          return createResolved(result, it)
        }
      }
    }
    return null
  }

  /**
   * Handles rootDirs merging. The module path is made absolute against the importing directory,
   * the rootDir that owns it is found, and the remainder below that root is retried under every
   * other rootDir.
   */
  private fun tryLoadModuleUsingRootDirs(
    moduleName: String,
    elements: Array< out JSParsedPathElement>,
    directory: VirtualFile
  ): JSPathResolution {
    val rootDirs = resolveContext.rootDirs
    if (rootDirs.isEmpty()) {
      return JSPathResolution.EMPTY
    }
    val candidatePath = JSPathMappingsUtil.getStringPathRelativeBaseUrlOrSelfIfAbsolute(directory, moduleName)
    val rootDir = findRootDirWithLongestPrefix(candidatePath)
    if (rootDir != null) {
      // The +1 skips the separator, which is present because findRootDirWithLongestPrefix matched
      // the root path plus "/".
      val suffix = candidatePath.substring(rootDir.getPath().length + 1);
      val restElements = parseTextElements(suffix);
      val result = ArrayList<VirtualFile>()

      var curr = directory
      // The leading elements not covered by the suffix must resolve from the importing directory,
      // and any miss abandons the rootDirs attempt.
      for (i in 0..<elements.size - restElements.size) {
        val resolved = resolvePathElement(curr, elements[i].text)
        if (resolved == null) {
          return JSPathResolution.EMPTY
        }
        result.add(resolved)
        curr = resolved
      }

      for (currentRoot in rootDirs) {
        if (currentRoot != rootDir) {
          val resolvedFromRoot = loader(suffix, restElements, currentRoot)
          if (resolvedFromRoot.isFullChainResolved) {
            result.addAll(resolvedFromRoot.chain)
            return JSPathResolution(result, true, false)
          }
        }
      }
    }
    return JSPathResolution.EMPTY
  }

  /**
   * Mutates and reuses the caller's list. The non-null assertion holds because
   * toPreferredFileModule returns null only for null input.
   */
  private fun createResolved(list: MutableList<VirtualFile>, target: VirtualFile): JSPathResolution {
    list.add(toPreferredFileModule(target)!!)
    return JSPathResolution(list, true, false)
  }

  /**
   * "." and empty segments stay in place. ".." goes up and yields null above a file-system root.
   */
  private fun resolvePathElement(parent: VirtualFile, path: String): VirtualFile? {
    return when {
      path == "." || path.isEmpty() -> parent
      path == ".." -> parent.parent  // special case for parent directory
      else -> parent.findChild(path)
    }
  }

  /**
   * Subclasses can veto a final file or a directory main file by name. The default accepts every
   * name.
   */
  protected open fun allowDirectResolve(name: String): Boolean {
    return true // accept all files if last part even without resolve
  }

  private fun nodeLoadModuleByRelativeName(
    relativePath: String,
    elements: Array<JSParsedPathElement>,
    containingDirectory: VirtualFile
  ): JSPathResolution {
    var moduleNameForProcessing = relativePath
    // A scoped name resolved from inside a types directory is rewritten with
    // convertToTypesDirectory and then reparsed.
    if (NodeModuleUtil.isTypesDir(containingDirectory) && relativePath.startsWith("@")) {
      moduleNameForProcessing = TypeScriptFileImportsResolverImpl.convertToTypesDirectory(moduleNameForProcessing)
    }
    val isTypesRemapped = (moduleNameForProcessing != relativePath)
    val toProcessParts = if (isTypesRemapped) parseTextElements(moduleNameForProcessing) else elements
    val resolved = loadModuleFromFileOrDirectory(moduleNameForProcessing, toProcessParts, containingDirectory, true)
    if (resolved.size() != 0) {
      if (isTypesRemapped) {
        val result = ArrayList<VirtualFile>()
        for (virtualFile in resolved.chain) {
          // The first file is added twice, so a remapped chain is one longer than the walked path.
          if (result.size == 0) {
            result.add(virtualFile) // first named /@types/xxx/... -> keep @types identification
          }
          result.add(virtualFile)
        }
        return JSPathResolution(result, resolved.isFullChainResolved, false)
      }
    }
    return resolved
  }

  private fun parseTextElements(suffix: String): Array<JSParsedPathElement> {
    return JSParsedPathElement.Parser.parseReferenceText(suffix, resolveContext.isUrlEncoded)
  }

  /**
   * The first hit in extensionsWithSuffixes order wins, and a directory with a matching name
   * counts as a hit.
   */
  private fun tryAddingExtensions(directory: VirtualFile, name: String): VirtualFile? {
    for (extension in extensionsWithSuffixes) {
      val candidate = directory.findChild(name + extension)
      if (candidate != null) {
        return candidate
      }
    }
    return null
  }

  /**
   * For example, with rootDirs /a and /a/b and candidate /a/b/c, /a/b is chosen as the longer
   * prefix. Appending "/" stops /a from matching /ab.
   */
  private fun findRootDirWithLongestPrefix(candidate: String): VirtualFile? {
    var matchedRootDir: VirtualFile? = null
    var matchedNoramlizedPrefix: String? = null
    for (rootDir in resolveContext.rootDirs) {
      val rootDirPath = rootDir.getPath() + "/"
      val isLongestMatchingPrefix = candidate.startsWith(rootDirPath)
                                    && (matchedNoramlizedPrefix == null || matchedNoramlizedPrefix.length < rootDirPath.length)
      if (isLongestMatchingPrefix) {
        matchedRootDir = rootDir
        matchedNoramlizedPrefix = rootDirPath
      }
    }
    return matchedRootDir
  }


  /**
   * Each substituted mapping is tried against every mapping root, then, if it looks absolute,
   * against the matching file-system root. Any full chain returns immediately.
   */
  private fun resolveFromPathMappings(moduleName: String): JSPathResolution {
    val mappings = resolveContext.pathsMappings()
    if (mappings.isEmpty()) return JSPathResolution.EMPTY
    val substituteMappings = JSPathMappingsUtil.substituteMappings(moduleName, mappings)
    val mappingRoots = resolveContext.mappingRoots
    var partialResolved = JSPathResolution.EMPTY
    val roots = ManagingFS.getInstance().getRoots()

    for (mapping in substituteMappings) {
      for (baseRoot in mappingRoots) {
        ProgressManager.checkCanceled()
        val remapped = loadAndRemap(moduleName, mapping, baseRoot)
        if (remapped.isFullChainResolved) return remapped;

        partialResolved = chooseBetterMatched(partialResolved, remapped);
      }

      // When extractRootPath finds no root, a leading "/" is used as the root, and the rest of the
      // path is normalised to forward slashes.
      val fsRoot = FileUtil.extractRootPath(mapping) ?: (if (mapping.startsWith("/")) "/" else null)
      if (fsRoot != null) {
        for (fsRootFile in roots) {
          // Only file-system roots whose name equals the extracted root are searched.
          if (fsRootFile.name == fsRoot && fsRootFile != null) {
            val independentPath = FileUtil.toSystemIndependentName(mapping.substring(fsRoot.length))
            val fsRemapped = loadAndRemap(moduleName, independentPath, fsRootFile)
            if (fsRemapped.isFullChainResolved) return fsRemapped;

            partialResolved = chooseBetterMatched(partialResolved, fsRemapped)
          }
        }
      }
    }
    return partialResolved
  }

  /**
   * The chain is resolved along the mapped path and then realigned to the segments of the original
   * name.
   */
  private fun loadAndRemap(moduleName: String, ref: String, currentRoot: VirtualFile): JSPathResolution {
    val subElements = parseTextElements(ref)
    val newCandidate = loader(ref, subElements, currentRoot)
    return reMapElements(newCandidate, subElements, moduleName, ref)
  }

  /**
   * Aligns the mapped chain to the original segments from the end. The last original segment takes
   * the final file. Earlier segments take files while names agree, and after the first mismatch or
   * past the shorter length they repeat the previous file; nulls are dropped at the end. For
   * example, "x" mapped to "src/x/index" with chain [src, x, index.ts] gives [index.ts].
   */
  private fun reMapElements(
    pathResolution: JSPathResolution,
    subElements: Array<JSParsedPathElement>,
    moduleName: String,
    ref: String
  ): JSPathResolution {
    val originalElements = parseTextElements(moduleName)
    val counter = min(originalElements.size, subElements.size)
    val fullChain: MutableList<in VirtualFile?> = ArrayList()
    fullChain.addAll(pathResolution.chain)
    // Padding with nulls lets the reversed chain be indexed for every mapped segment even when the
    // walk stopped early.
    if (subElements.size > fullChain.size) {
      for (i in 0..<subElements.size - fullChain.size) {
        fullChain.add(null)
      }
    }
    val reversedResult: List<Any?> = fullChain.reversed()
    val reversedElements = originalElements.reversed()
    val chainProcessed: MutableList<VirtualFile?> = ArrayList()
    var lastElement: VirtualFile? = null
    var chainIsBroken = false
    for ((i, currPath) in reversedElements.withIndex()) {
      if (chainIsBroken || i >= counter) {
        chainProcessed.add(lastElement)
        continue
      }
      val currFile = reversedResult.get(i) as? VirtualFile
      if (i == 0) {
        chainProcessed.add(currFile)
        lastElement = currFile
        continue
      }
      if (currFile == null) {
        chainProcessed.add(null)
        lastElement = null // file in chain can't be null, due to the fact that it's already happened earlier
        continue
      }
      chainProcessed.add(currFile)
      lastElement = currFile
      // Names that stop matching mean the mapping reshaped the path, so the earlier original
      // segments get no separate files.
      if (currFile.name != currPath.text) {
        chainIsBroken = true
      }
    }
    val newChain = chainProcessed.reversed().filterNotNull()
    // A full chain must yield exactly one file per original segment, and any other count is logged
    // as an error.
    if (pathResolution.isFullChainResolved && newChain.size != originalElements.size) {
      Logger.getInstance(JSFileImportsResolverImpl::class.java).error("Incorrect state of mapped chain: " + moduleName + " and mapped " + ref)
    }
    // Only results built here pass true as the third constructor argument, and all others pass
    // false.
    return JSPathResolution(newChain, pathResolution.isFullChainResolved, true);
  }

  /**
   * The directory's main file is chosen by the context's node module search processor and is then
   * filtered by allowDirectResolve.
   */
  private fun loadNodeModuleFromDirectory(directory: VirtualFile): VirtualFile? {
    val processor = resolveContext.nodeModuleSearchProcessor
    val moduleMainFile = processor.loadDirectory(directory) ?: return null;
    val name = moduleMainFile.name

    return if (allowDirectResolve(name)) moduleMainFile else null
  }

  private fun toPreferredFileModule(file: VirtualFile?): VirtualFile? {
    if (file == null) return null
    // With preserved symlinks the file is used as found. Otherwise the canonical preferred file
    // replaces it.
    if (resolveContext.preserveSymlinks()) {
      return file
    }

    val canonicalFile = JSFileModuleReference.getCanonicalPreferredFile(project, file)

    if (isReDirectCandidate(canonicalFile!!, file)) return remapToTypeScriptSourceDirectory(canonicalFile)

    return canonicalFile
  }

  /**
   * Only declaration files qualify. They are redirected when canonicalisation changed the file, or
   * when the isAncestor check on the context directory fails.
   */
  private fun isReDirectCandidate(canonicalFile: VirtualFile, file: VirtualFile): Boolean {
    return if (!TypeScriptUtil.isDefinitionFile(canonicalFile)) false
    else return canonicalFile != file || !VfsUtil.isAncestor(canonicalFile, resolveContext.contextDirectory(), true)
  }

  /**
   * Finds the nearest tsconfig.json above the declaration file. Only when the importing context
   * lies outside that config's directory does it map the output file back to a source file, using
   * the config's root and output directories; identical roots mean there is nothing to map.
   */
  private fun remapToTypeScriptSourceDirectory(canonicalFile: VirtualFile): VirtualFile {
    val tsFile = TypeScriptConfigUtil.getParentConfigWithName(canonicalFile, "tsconfig.json") ?: return canonicalFile

    if (!VfsUtil.isAncestor(tsFile.parent, resolveContext.contextDirectory(), false)) {
      val tsConfig = TypeScriptConfigService.Provider.get(project).parseConfigFile(tsFile) ?: return canonicalFile

      val sourceRoot = TypeScriptImportPathBuilder.detectRootDir(project, tsConfig)
      val outRoot = tsConfig.effectiveOutDirectory

      if (sourceRoot == outRoot) return canonicalFile

      val linked = TypeScriptSymlinkLinkedProject(
        tsConfig.configDirectory,
        tsConfig.configDirectory,
        sourceRoot,
        outRoot,
        ""
      )

      val fromProjectStructure = linked.getSourceFileByLinkedFile(canonicalFile)

      if (fromProjectStructure != null) return fromProjectStructure
    }

    return canonicalFile
  }
}
