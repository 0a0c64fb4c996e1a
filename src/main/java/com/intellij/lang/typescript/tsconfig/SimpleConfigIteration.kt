/*
 * Merges a tsconfig with the configs it extends. create parses each parent through the shared
 * cache and wraps the own config with those parents. On first use the class flattens them once
 * into a priority list with the own config first. Most getters then read from the first config in
 * that list that sets the relevant option or list, falling back to the own config. The has-queries
 * instead ask whether any config in the list sets it.
 */
package com.intellij.lang.typescript.tsconfig

import com.intellij.lang.javascript.config.JSImportsValues
import com.intellij.lang.javascript.config.JSModuleResolution
import com.intellij.lang.javascript.config.JSModuleTarget
import com.intellij.lang.javascript.frameworks.modules.JSModulePathSubstitution
import com.intellij.lang.typescript.tsconfig.checkers.TypeScriptConfigIncludeBase
import com.intellij.lang.typescript.tsconfig.checkers.TypeScriptConfigPatternInclude
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.RecursionManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiManager

/**
 * A tsconfig.json with "extends": each compiler option, and "files", "include", "exclude" and "compileOnSave", from the
 * first config by priority that sets it (see [iterateSimpleConfigsFlatByPriority]); the file, its directory and its
 * "references" are its own. Paths without a baseUrl stay relative to the config that declares them.
 */
class TypeScriptExtendedConfigImpl(private val myOwnConfig: TypeScriptConfigBase,
                                   private val myParentConfigs: List<TypeScriptConfig>) : TypeScriptConfigBase(), TypeScriptExtendedConfig {
  /**
   * Built on first access and then kept; the parent list is fixed at construction, so the order
   * never changes for this instance.
   */
  private val mySimpleConfigs: List<TypeScriptConfig> by lazy { iterateSimpleConfigsFlatByPriority(this).toList() }

  override fun getOwnConfig(): TypeScriptConfig = myOwnConfig

  override fun getParentConfigs(): List<TypeScriptConfig> = myParentConfigs

  /**
   * Falls back to the own config when nothing matches, so every getter has a config to ask even
   * when no config sets the option.
   */
  private fun first(check: (TypeScriptConfig) -> Boolean): TypeScriptConfig = mySimpleConfigs.firstOrNull(check) ?: myOwnConfig

  private fun option(name: String): TypeScriptConfig = first { it.hasCompilerOption(name) }

  /** As tsc: the flag where a config sets it, else what "strict" of the first config that sets that gives. */
  private fun strictOption(name: String, value: (TypeScriptConfig) -> Boolean): Boolean =
    mySimpleConfigs.firstOrNull { it.hasCompilerOption(name) }?.let(value) ?: value(option(TypeScriptConfig.STRICT))

  override fun getProject(): Project = myOwnConfig.project

  /**
   * Parses the raw string with toBoolean, so only "true" in any letter case gives true, and an
   * unset option (null) gives false.
   */
  override fun declaredAllowSyntheticDefaultImports(): Boolean =
    option(TypeScriptConfig.ALLOW_SYNTHETIC_DEFAULT_IMPORTS).getRawCompilerOption(TypeScriptConfig.ALLOW_SYNTHETIC_DEFAULT_IMPORTS).toBoolean()

  override fun isDirectoryBased(): Boolean = myOwnConfig.isDirectoryBased

  override fun getConfigFile(): VirtualFile = myOwnConfig.configFile

  override fun getConfigDirectory(): VirtualFile = myOwnConfig.configDirectory

  override fun getPaths(): Collection<JSModulePathSubstitution> = option(TypeScriptConfig.PATHS).paths

  /**
   * Without a baseUrl, mappings resolve from the directory of the config that declares "paths":
   * paths set in a parent at ../base/tsconfig.json map from ../base, not from this config's
   * directory.
   */
  override fun getMappingRoot(): VirtualFile = baseUrl ?: option(TypeScriptConfig.PATHS).configDirectory

  override fun getRootDirs(): Collection<PsiFileSystemItem> = option(TypeScriptConfig.ROOT_DIRS).rootDirs

  override fun getRootDirsFiles(): Collection<VirtualFile> = option(TypeScriptConfig.ROOT_DIRS).rootDirsFiles

  /**
   * Example: the own config sets no target and its one parent does; the parent is the first in the
   * list with the option, so its languageTarget is returned.
   */
  override fun getLanguageTarget(): TypeScriptConfig.LanguageTarget = option(TypeScriptConfig.TARGET_OPTION).languageTarget

  override fun getBaseUrl(): VirtualFile? = option(TypeScriptConfig.BASE_URL).baseUrl

  override fun getOutDirectory(): String? = option(TypeScriptConfig.OUT_DIR).outDirectory

  /**
   * An error in any config of the chain, own or parent, counts.
   */
  override fun hasErrors(): Boolean = mySimpleConfigs.any { it.hasErrors() }

  override fun isInlineSourceMap(): Boolean = option(TypeScriptConfig.INLINE_SOURCE_MAP).isInlineSourceMap

  override fun isSourceMap(): Boolean = option(TypeScriptConfig.SOURCE_MAP).isSourceMap

  override fun getLibNames(): Collection<String> = option(TypeScriptConfig.LIB).libNames

  override fun getTypeRoots(): Collection<VirtualFile> = option(TypeScriptConfig.TYPE_ROOTS).typeRoots

  override fun getResolution(): JSModuleResolution = option(TypeScriptConfig.MODULE_RESOLUTION).resolution

  override fun getTypes(): Collection<String> = option(TypeScriptConfig.TYPES).types

  override fun getModule(): JSModuleTarget = option(TypeScriptConfig.MODULE).module

  override fun getModuleSuffixes(): Collection<String> = option(TypeScriptConfig.MODULE_SUFFIXES).moduleSuffixes

  /** The include checker of the config whose "files" or "include" apply, so that its patterns stay relative to it. */
  override fun getInclude(): TypeScriptConfigIncludeBase {
    // Takes the first config with either list, so "files" in a higher-priority config hides
    // "include" in a lower one, and vice versa.
    val config = first { it.hasFilesList() || it.hasIncludesList() }
    // Identity check, because first hands back the own config itself on a match or a fall-back; a
    // parent's checker is reused as it is and must be a TypeScriptConfigIncludeBase, or the cast
    // throws.
    return if (config === myOwnConfig) super.getInclude() else config.include as TypeScriptConfigIncludeBase
  }

  /**
   * Only a pattern-based include checker can answer; any other kind gives false.
   */
  override fun isIncludedFile(file: VirtualFile, isOpenedDocument: Boolean): Boolean =
    (include as? TypeScriptConfigPatternInclude)?.isIncludedFile(file, isOpenedDocument) ?: false

  override fun isFromFileList(file: VirtualFile): Boolean = include.isFromFilesList(file)

  override fun getRawCompilerOption(name: String): String? = option(name).getRawCompilerOption(name)

  /**
   * Folds from the lowest priority up, so higher-priority values overwrite: own strict=true over
   * parent strict=false gives true. LinkedHashMap keeps a key where it was first put, so key order
   * follows the lowest-priority config that set it.
   */
  override fun getRawCompilerOptions(): Map<String, Any> =
    mySimpleConfigs.asReversed().fold(LinkedHashMap<String, Any>()) { result, config -> result.apply { putAll(config.rawCompilerOptions) } }

  override fun hasExplicitCompileOnSave(): Boolean = mySimpleConfigs.any { it.hasExplicitCompileOnSave() }

  /**
   * With no explicit compileOnSave anywhere in the chain, the own config's answer is used.
   */
  override fun compileOnSave(): Boolean = first { it.hasExplicitCompileOnSave() }.compileOnSave()

  /**
   * Each pattern or file list is taken whole from the first config that has that list; lists are
   * never concatenated across the chain.
   */
  override fun getIncludePatterns(): Collection<String> = first { it.hasIncludesList() }.includePatterns

  override fun getExcludePatterns(): Collection<String> = first { it.hasExcludeList() }.excludePatterns

  override fun getFileList(): Collection<VirtualFile> = first { it.hasFilesList() }.fileList

  override fun hasFilesList(): Boolean = mySimpleConfigs.any { it.hasFilesList() }

  override fun hasIncludesList(): Boolean = mySimpleConfigs.any { it.hasIncludesList() }

  override fun hasExcludeList(): Boolean = mySimpleConfigs.any { it.hasExcludeList() }

  override fun hasReferences(): Boolean = myOwnConfig.hasReferences()

  override fun getReferences(): Collection<VirtualFile> = myOwnConfig.references

  /** This file and every file it extends, so that a change to any of them is seen. */
  override fun getDependencies(): Collection<VirtualFile> = mySimpleConfigs.flatMap { it.dependencies }.distinct()

  override fun allowJs(): Boolean = option(TypeScriptConfig.ALLOW_JS).allowJs()

  override fun suppressExcessPropertyChecks(): Boolean =
    option(TypeScriptConfig.SUPPRESS_EXCESS_PROPERTY_ERRORS).suppressExcessPropertyChecks()

  override fun checkJs(): Boolean = option(TypeScriptConfig.CHECK_JS).checkJs()

  /**
   * Example: the own config sets noImplicitAny false and a parent sets strict true; the own config
   * sets the flag itself, so the result is false. With no config setting noImplicitAny, the first
   * config setting strict answers through its own noImplicitAny().
   */
  override fun noImplicitAny(): Boolean = strictOption(TypeScriptConfig.NO_IMPLICIT_ANY) { it.noImplicitAny() }

  override fun noImplicitThis(): Boolean = strictOption(TypeScriptConfig.NO_IMPLICIT_THIS) { it.noImplicitThis() }

  override fun strictNullChecks(): Boolean = strictOption(TypeScriptConfig.STRICT_NULL_CHECKS) { it.strictNullChecks() }

  override fun strictBindCallApply(): Boolean = strictOption(TypeScriptConfig.STRICT_BIND_CALL_APPLY) { it.strictBindCallApply() }

  /**
   * True if any config in the chain sets the option, which is exactly when option() finds a config
   * other than the fall-back.
   */
  override fun hasCompilerOption(name: String): Boolean = mySimpleConfigs.any { it.hasCompilerOption(name) }

  override fun noLib(): Boolean = option(TypeScriptConfig.NO_LIB).noLib()

  override fun preserveSymlinks(): Boolean = option(TypeScriptConfig.PRESERVE_SYMLINKS).preserveSymlinks()

  override fun getRootDirFile(): VirtualFile? = option(TypeScriptConfig.ROOT_DIR).rootDirFile

  override fun jsxFactory(): String? = option(TypeScriptConfig.JSX_FACTORY).jsxFactory()

  override fun jsxFragmentFactory(): String? = option(TypeScriptConfig.JSX_FRAGMENT_FACTORY).jsxFragmentFactory()

  override fun jsx(): String? = option(TypeScriptConfig.JSX).jsx()

  override fun jsxImportSource(): String? = option(TypeScriptConfig.JSX_IMPORT_SOURCE).jsxImportSource()

  override fun getPlugins(): List<String> = option(TypeScriptConfig.PLUGINS).plugins

  override fun keyofStringsOnly(): Boolean = option(TypeScriptConfig.KEYOF_STRINGS_ONLY).keyofStringsOnly()

  override fun experimentalDecorators(): Boolean = option(TypeScriptConfig.EXPERIMENTAL_DECORATORS).experimentalDecorators()

  override fun importsNotUsedAsValues(): JSImportsValues = option(TypeScriptConfig.IMPORTS_NOT_USED_AS_VALUES).importsNotUsedAsValues()

  override fun verbatimModuleSyntax(): Boolean = option(TypeScriptConfig.VERBATIM_MODULE_SYNTAX).verbatimModuleSyntax()

  override fun allowImportingTsExtensions(): Boolean = option(TypeScriptConfig.ALLOW_IMPORTING_TS_EXTENSIONS).allowImportingTsExtensions()

  override fun isComposite(): Boolean = option(TypeScriptConfig.COMPOSITE).isComposite

  override fun resolveJsonModule(): Boolean = option(TypeScriptConfig.RESOLVE_JSON_MODULE).resolveJsonModule()

  override fun isolatedModules(): Boolean = option(TypeScriptConfig.ISOLATE_MODULES).isolatedModules()

  override fun noImplicitOverride(): Boolean = option(TypeScriptConfig.NO_IMPLICIT_OVERRIDE).noImplicitOverride()

  override fun esModuleInterop(): Boolean = option(TypeScriptConfig.ES_MODULE_INTEROP).esModuleInterop()

  override fun hasCustomOption(key: Key<*>): Boolean = mySimpleConfigs.any { it.hasCustomOption(key) }

  /**
   * Takes the value from the first config holding the key, else asks the own config.
   */
  override fun <T> getCustomOption(key: Key<T>): T? = first { it.hasCustomOption(key) }.getCustomOption(key)

  companion object {
    /**
     * The config of the file with the configs it extends (each parsed and cached on its own); a config met again while its
     * chain is being read (a cycle) is left out.
     */
    @JvmStatic
    fun create(ownConfig: TypeScriptConfigBase, extendsParents: List<VirtualFile>, manager: PsiManager): TypeScriptConfig {
      // doPreventingRecursion yields null when this file is already being computed higher on the
      // call stack, which cuts a cycle; mapNotNull drops any null result, so the parent list keeps
      // extends order without those files.
      val parents = extendsParents.mapNotNull { file ->
        RecursionManager.doPreventingRecursion(file, false) { parseAndCacheConfig(file, manager) }
      }
      return TypeScriptExtendedConfigImpl(ownConfig, parents)
    }
  }
}

/**
 * Depth-first walk: the own config, then parents from last to first, each extended parent expanded
 * in place before the next one. Example: A extends [B, C] and C extends D gives the order A, C, D,
 * B.
 */
private fun TypeScriptExtendedConfigImpl.iterateSimpleConfigsFlatByPriority(config: TypeScriptExtendedConfig): Sequence<TypeScriptConfig> = sequence {
  yield(config.ownConfig)
  // Reversed so that a later entry in the "extends" list outranks an earlier one.
  config.parentConfigs.asReversed().forEach { parentConfig ->
    if (parentConfig is TypeScriptExtendedConfig) {
      yieldAll(iterateSimpleConfigsFlatByPriority(parentConfig))
    }
    else {
      // A parent that does not itself extend others is yielded as a single entry.
      yield(parentConfig)
    }
  }
}
