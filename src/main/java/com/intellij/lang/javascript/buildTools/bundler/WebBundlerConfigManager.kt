/*
 * Resolves the bundler configuration that applies to a PSI element, using a persisted mode and an
 * optional global config path. A lookup runs from resolveConfig through
 * resolveConfigEvaluationContext. That step stores one evaluation context per directory in a map,
 * and the map is dropped on VFS structure changes or whenever this manager's modification count
 * rises. The context is then passed to the shared project cache. applySettings normalizes incoming
 * state, evicts the old global path from that cache and bumps the count. A registry listener
 * clears this bundler's cached configs when the execution timeout changes.
 */
package com.intellij.lang.javascript.buildTools.bundler

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.intellij.openapi.util.SimpleModificationTracker
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.registry.RegistryValue
import com.intellij.openapi.util.registry.RegistryValueListener
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.psi.PsiElement
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiUtilCore
import org.jetbrains.annotations.TestOnly
import java.util.Optional
import java.util.concurrent.ConcurrentHashMap

abstract class WebBundlerConfigManager(protected val project: Project) : PersistentStateComponent<WebBundlerConfiguration>, ModificationTracker, Disposable {

  /**
   * PUBLICATION mode lets several threads run the initializer at once, but all of them then see
   * the first stored instance.
   */
  protected val cache: WebBundlerConfigCache by lazy(
    LazyThreadSafetyMode.PUBLICATION, {
      WebBundlerConfigCache.getInstance(project)
    })

  /**
   * Keyed by the element's parent directory. An empty Optional records "no context found" so that
   * directory is not evaluated again.
   */
  private val resolvedConfigsByDir = CachedValuesManager.getManager(project).createCachedValue({
    val map = ConcurrentHashMap<VirtualFile, Optional<WebBundlerConfigEvaluationContext>>()
    CachedValueProvider.Result.create(map, VirtualFileManager.VFS_STRUCTURE_MODIFICATIONS, this)
  })

  private val modificationTracker = SimpleModificationTracker()

  @Volatile
  @TestOnly
  protected var forceConfig: WebBundlerConfig? = null

  init {
    // Registered with this as parent disposable, so the listener goes away when the manager is
    // disposed.
    Registry.get("webpack.execution.timeout.ms").addListener(object : RegistryValueListener {
      override fun afterValueChanged(value: RegistryValue) {
        cache.removeAll(bundlerId)
        cache.notifyCacheChanged(true)
      }
    }, this)
  }

  abstract val bundlerId: String

  protected abstract val configuration: WebBundlerConfiguration

  /**
   * Checks run in order: DISABLED returns the empty config, then a test override wins, then the
   * cache is asked. MANUAL mode asks subclasses to prefer the global config. A null context
   * reaches the cache when the element has no valid file or parent directory.
   */
  @JvmOverloads
  fun resolveConfig(element: PsiElement? = null): WebBundlerConfig {
    val mode = configurationMode
    if (mode === WebBundlerConfigurationMode.DISABLED) return WebBundlerConfigCache.EMPTY_CONFIG
    val webPackConfig = forceConfig
    if (webPackConfig != null) return webPackConfig
    return cache.getConfigForFile(resolveConfigEvaluationContext(element, preferGlobalConfig = mode === WebBundlerConfigurationMode.MANUAL))
  }

  private fun resolveConfigEvaluationContext(element: PsiElement?,
                                             preferGlobalConfig: Boolean): WebBundlerConfigEvaluationContext? = ReadAction.compute<WebBundlerConfigEvaluationContext?, Throwable> {
    if (element == null || !element.isValid) return@compute null
    val file = PsiUtilCore.getVirtualFile(element) ?: return@compute null
    if (!file.isValid) return@compute null
    val parent = file.parent
    if (parent == null || !parent.isValid || !parent.isDirectory) return@compute null
    val configs = resolvedConfigsByDir.value
    // A plain get first means a hit never enters computeIfAbsent.
    var config = configs[parent]
    if (config == null) {
      config = configs.computeIfAbsent(parent) {
        computeConfigEvaluationContext(element, parent, preferGlobalConfig)
      }
    }
    // The !! cannot fail because computeIfAbsent stores and returns the non-null Optional.
    config!!.orElse(null)
  }

  protected abstract fun computeConfigEvaluationContext(element: PsiElement,
                                                        directory: VirtualFile,
                                                        preferGlobalConfig: Boolean): Optional<WebBundlerConfigEvaluationContext>

  val evaluatedConfigs: Collection<WebBundlerConfig>
    get() = cache.getCachedConfigs(bundlerId)

  override fun getState(): WebBundlerConfiguration {
    return configuration
  }

  override fun loadState(state: WebBundlerConfiguration) {
    applySettings(state, invalidate = false)
  }

  /**
   * Example: path "  /a/b  " with a null mode becomes "/a/b" and mode MANUAL. A blank path with
   * MANUAL falls back to AUTO.
   */
  fun applySettings(state: WebBundlerConfiguration, invalidate: Boolean = false) {
    val oldPath = configuration.path
    val path = state.path?.trim()
    configuration.path = if (path.isNullOrEmpty()) null else FileUtil.toSystemIndependentName(path)
    val oldMode = configuration.mode
    configuration.mode = state.mode ?: WebBundlerConfigurationMode.NONE
    if (configuration.mode === WebBundlerConfigurationMode.NONE) {
      if (configuration.path != null) {
        configuration.mode = WebBundlerConfigurationMode.MANUAL
      }
      else {
        configuration.mode = WebBundlerConfigurationMode.AUTO
      }
    }
    else if (configuration.mode === WebBundlerConfigurationMode.MANUAL && configuration.path == null) {
      configuration.mode = WebBundlerConfigurationMode.AUTO
    }
    // The file for the old path is looked up inside a read action because findFile queries the
    // VFS.
    if (configuration.path != oldPath) {
      if (!oldPath.isNullOrEmpty()) {
        runReadAction<Unit> {
          cache.remove(findFile(oldPath))
        }
      }
    }
    // loadState passes invalidate=false, so other cached configs survive and only listeners are
    // notified.
    if (configuration.path != oldPath || configuration.mode != oldMode) {
      modificationTracker.incModificationCount()
      if (invalidate) {
        cache.removeAll(bundlerId)
      }
      cache.notifyCacheChanged(true)
    }
  }

  protected fun findFile(path: String): VirtualFile? {
    return VirtualFileManager.getInstance().findFileByUrl(VfsUtil.pathToUrl(path))
  }

  @TestOnly()
  fun setConfig(config: WebBundlerConfig?) {
    // Bumping the count also invalidates the per-directory map, which depends on this tracker.
    modificationTracker.incModificationCount()
    this.forceConfig = config
  }

  val globalConfigPath: String
    get() {
      // Returns an empty string when no global path is set.
      return configuration.path ?: ""
    }

  val configurationMode: WebBundlerConfigurationMode
    get() {
      // A null mode is treated as AUTO.
      return configuration.mode ?: WebBundlerConfigurationMode.AUTO
    }

  override fun getModificationCount(): Long {
    return modificationTracker.modificationCount
  }

  /**
   * Nothing to release here; the registry listener is tied to this disposable.
   */
  override fun dispose() {
  }
}
