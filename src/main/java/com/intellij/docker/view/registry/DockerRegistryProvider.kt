package com.intellij.docker.view.registry

import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.agent.registry.model.DockerRegistry
import com.intellij.docker.agent.util.WebAddress
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.registry.DockerRegistryConfiguration
import com.intellij.docker.registry.DockerRegistryManager
import com.intellij.docker.view.registry.node.DockerNamespaceNode
import com.intellij.docker.view.registry.node.DockerRegistryRoot
import com.intellij.execution.configurations.RuntimeConfigurationException
import com.intellij.openapi.Disposable
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.concurrency.SynchronizedClearableLazy
import com.intellij.util.text.nullize
import org.jetbrains.annotations.ApiStatus
import java.util.IdentityHashMap
import java.util.concurrent.CompletableFuture
import javax.swing.JComponent

/**
 * The registry provider for a configured docker registry. It supplies [DockerRegistryRoot] nodes plus
 * a UI panel to configure a registry in the settings dialog.
 */
@ApiStatus.Experimental
abstract class DockerRegistryProvider {
  /**
   * Returns the provider id. It is matched against the registry provider id of a registry configuration.
   */
  abstract val id: String

  /**
   * Returns the human-friendly registry provider name.
   */
  abstract val registryName: String

  /**
   * Returns the [Configurator] for this provider.
   */
  abstract fun createConfigurator(): Configurator?

  /**
   * The basic configurator interface, which determine the ui and how the data should be applied to a registry config.
   */
  interface Configurator : Disposable {
    /**
     * @return the address used when the registry configuration has none.
     */
    val defaultAddress: String?

    /**
     * @return the ui panel to configure a registry configuration.
     */
    fun createOptionsPanel(): JComponent

    /**
     * Apply the data in ui to the docker registry configuration.
     *
     * @param registry the docker registry configuration.
     */
    fun applyDataToRegistry(registry: DockerRegistryConfiguration)

    /**
     * Apply the registry to data for the ui.
     *
     * @param registry the docker registry configuration.
     */
    fun applyRegistryToData(registry: DockerRegistryConfiguration)

    /**
     * The default configuration panel, which includes address, username and password.
     * The address can be made read-only by passing `isAddressEditable = false`.
     */
    open class Default(
      internal val isAddressEditable: Boolean = true,
      internal val isUsernameVisible: Boolean = true,
      internal val passwordLabel: String = DockerBundle.message("DockerRegistryConfigurable.password.text"),
      override val defaultAddress: String? = null,
    ) : Configurator {

      internal var password: String = ""

      internal var address: String = ""

      internal var username: String = ""

      // The panel is built on first access and reused; dropping it lets the next access build a
      // fresh one.
      private val myPanel = SynchronizedClearableLazy {
        panel(DockerRegistryProviderConfiguratorDefaultMyPanelClosure1x1(this))
      }

      @Throws(RuntimeConfigurationException::class)
      internal open fun validate(registry: DockerRegistryConfiguration) {
        defaultUsernameValidation(registry.username)
        defaultPasswordValidation(registry.passwordSafe)
      }

      final override fun applyRegistryToData(registry: DockerRegistryConfiguration) {
        // Null stored values become empty strings so the bound text fields never see null.
        password = registry.passwordSafe ?: ""
        // A blank stored address counts as absent, so the UI shows defaultAddress instead, or an
        // empty string if there is none.
        address = registry.address.nullize(true) ?: defaultAddress ?: ""
        username = registry.username ?: ""
      }

      final override fun applyDataToRegistry(registry: DockerRegistryConfiguration) {
        registry.address = address
        registry.username = username
        registry.setPasswordSafe(password)
      }

      final override fun dispose() {
        myPanel.drop()
      }

      final override fun createOptionsPanel(): JComponent = myPanel.value

      companion object {
        @Throws(RuntimeConfigurationException::class)
        protected fun defaultUsernameValidation(username: String?) {
          if (username.isNullOrBlank()) {
            throw RuntimeConfigurationException(DockerBundle.message("DockerRegistryConfigurable.error.username.required"))
          }
        }

        @JvmStatic
        @Throws(RuntimeConfigurationException::class)
        protected fun defaultPasswordValidation(password: String?) {
          if (password.isNullOrBlank()) {
            throw RuntimeConfigurationException(DockerBundle.message("DockerRegistryConfigurable.error.password.required"))
          }
        }
      }
    }
  }

  /**
   * Keyed by identity, not equals, so two equal but distinct configurations get separate roots. A
   * null value is cached too, so a provider that returned null is not asked again.
   */
  private val myCache = IdentityHashMap<DockerRegistryConfiguration, DockerRegistryRoot?>()
  private val myLock = Any()

  /**
   * Checks whether this provider handles the given registry configuration.
   *
   * @param registry the docker registry configuration
   * @return true if the registry configuration belongs to this provider.
   */
  open fun isApplicableTo(registry: DockerRegistryConfiguration): Boolean = registry.registryProviderId == id

  /**
   * Get all cached registry root nodes.
   */
  val allRegistryNodes: List<DockerRegistryRoot>
    get() = synchronized(myLock) {
      // Copied under the lock so callers iterate a snapshot rather than the live map.
      myCache.values.filterNotNull().toList()
    }

  open suspend fun checkCredentials(registry: DockerRegistryConfiguration) {
    // Builds a fresh root outside the cache, so it is always disconnected afterwards and the
    // cached root is left untouched.
    val root = doGetRegistryRoot(registry) ?: return
    try {
      // Null and empty both end up as an empty string.
      val username = registry.username?.ifEmpty { null }.orEmpty()
      val password = registry.passwordSafe?.ifEmpty { null }.orEmpty()
      root.checkCredentials(DockerRegistry.Userdata(username, password))
    }
    finally {
      root.disconnect()
    }
  }

  fun removeRegistryRoot(registry: DockerRegistryConfiguration) {
    // Only the map removal is locked; disconnect runs outside it so a slow disconnect does not
    // block other cache users.
    val ex = synchronized(myLock) {
      myCache.remove(registry)
    }
    ex?.disconnect()
  }

  /**
   * The root is created while holding the lock, so concurrent callers for one configuration get
   * the same instance; creation blocks every other cache access meanwhile.
   */
  fun getRegistryRoot(registry: DockerRegistryConfiguration): DockerRegistryRoot? = synchronized(myLock) {
    myCache.getOrPut(registry) {
      try {
        doGetRegistryRoot(registry)
      }
      catch (e: UnsupportedOperationException) {
        null
      }
    }
  }

  fun getRegistryByAddress(address: String): DockerRegistryConfiguration? = DockerRegistryManager.getInstance().registries.find {
    // Addresses match regardless of protocol, and only registries whose provider id equals this
    // provider's id count.
    WebAddress(it.address).equalsWithoutProtocol(address) && it.registryProviderId == id
  }

  fun refresh(registry: DockerRegistryConfiguration) {
    synchronized(myLock) {
      // Only an already cached root is refreshed; nothing is created here.
      myCache[registry]?.refresh()
    }
  }

  fun getNamespacesFor(registry: DockerRegistryConfiguration): CompletableFuture<List<DockerNamespaceNode>> =
    DockerMainCoroutineScopeHolder.getInstance().future {
      // Runs in the Docker main coroutine scope; a missing root yields an empty list rather than a
      // failed future.
      getRegistryRoot(registry)?.getNamespaceNodes() ?: emptyList()
    }

  protected abstract fun doGetRegistryRoot(registry: DockerRegistryConfiguration): DockerRegistryRoot?

  companion object {
    @JvmField
    val EP_NAME = ExtensionPointName.create<DockerRegistryProvider>("com.intellij.docker.registry.provider")

    fun getProvider(registry: DockerRegistryConfiguration): DockerRegistryProvider = EP_NAME.extensionList.find {
      // Falls back to a dummy provider, so callers never get null.
      it.isApplicableTo(registry)
    } ?: DockerDummyRegistryProvider()

    /**
     * Returns the Docker Hub registry provider.
     */
    @JvmStatic
    val defaultProvider: DockerRegistryProvider
      get() = EP_NAME.extensionList.firstOrNull { it is DockerHubRegistryProvider }!!

    fun removeRegistryRoot(registry: DockerRegistryConfiguration) {
      // Every provider is asked, since the configuration may be cached by one other than the one
      // that now claims it.
      EP_NAME.extensionList.forEach { it.removeRegistryRoot(registry) }
    }

    fun getRegistryRoot(registry: DockerRegistryConfiguration): DockerRegistryRoot? = getProvider(registry).getRegistryRoot(registry)

    // Providers are checked in extension order; the first match wins.
    fun getFirstRegistryByAddress(address: String): DockerRegistryConfiguration? = EP_NAME.extensionList.firstNotNullOfOrNull { it.getRegistryByAddress(address) }
  }
}
