/*
 * Adapts a TypeScript config into an import resolve context. It copies the config's type roots,
 * types, allowJs, directory, effective resolution and module suffixes into fields when it is
 * constructed. Those copies answer the resolve queries and decide equality. Root lookup goes
 * through a TypeScriptFileReferenceRootsProvider bound to this context.
 */
package com.intellij.lang.typescript.tsconfig

import com.intellij.lang.javascript.config.JSConfig
import com.intellij.lang.javascript.config.JSImportResolveContext
import com.intellij.lang.javascript.config.JSModuleResolution
import com.intellij.lang.javascript.frameworks.modules.JSDirectorySearchProcessor
import com.intellij.lang.javascript.frameworks.modules.resolver.JSImportConfigResolveContextImpl
import com.intellij.lang.javascript.modules.JSFileResolveRootsProvider
import com.intellij.lang.typescript.modules.TypeScriptNodeSearchProcessor
import com.intellij.openapi.vfs.VirtualFile

class TypeScriptImportConfigResolveContextImpl(config: TypeScriptConfig) : JSImportConfigResolveContextImpl(config),
                                                                           TypeScriptImportResolveContext {
  /**
   * These values are read once from the config, so later changes to the config object do not
   * affect this context's answers or its equality.
   */
  private val myTypeRoots = config.typeRoots
  private val myTypes = config.types
  private val myAllowJs = config.allowJs()
  private val myContainingDirectory = config.configDirectory
  private val myModuleResolution = config.getEffectiveResolution()
  private val myModuleSuffixes = config.moduleSuffixes
  override fun getModuleSuffixes(): Collection<String> {
    return myModuleSuffixes
  }

  override fun allowJs(): Boolean {
    return myAllowJs
  }

  override fun getNodeModuleSearchProcessor(): JSDirectorySearchProcessor {
    return TypeScriptNodeSearchProcessor.TS_PROCESSOR
  }

  /**
   * The provider receives this context, and its resolveContext reads allowJs, baseUrl and
   * resolution mode from here; one instance is reused for every call.
   */
  private val myRootsProvider: JSFileResolveRootsProvider = TypeScriptFileReferenceRootsProvider(this)
  override fun getRootsProvider(): JSFileResolveRootsProvider {
    return myRootsProvider
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // Requires the exact same runtime class, so a subclass instance never equals this one.
    if (javaClass != other?.javaClass) return false
    if (!super.equals(other)) return false

    other as TypeScriptImportConfigResolveContextImpl

    if (myTypeRoots != other.myTypeRoots) return false
    if (myTypes != other.myTypes) return false
    if (myAllowJs != other.myAllowJs) return false
    if (myContainingDirectory != other.myContainingDirectory) return false
    if (myModuleResolution != other.myModuleResolution) return false
    if (myModuleSuffixes != other.myModuleSuffixes) return false

    return true
  }

  override fun hashCode(): Int {
    // hashCode combines the same fields as equals except the config directory, which still keeps
    // equal contexts hashing alike; each step multiplies by 31 and adds the next field's hash.
    var result = super.hashCode()
    result = 31 * result + myTypeRoots.hashCode()
    result = 31 * result + myTypes.hashCode()
    result = 31 * result + myAllowJs.hashCode()
    result = 31 * result + myModuleResolution.hashCode()
    result = 31 * result + myModuleSuffixes.hashCode()
    return result
  }
}
