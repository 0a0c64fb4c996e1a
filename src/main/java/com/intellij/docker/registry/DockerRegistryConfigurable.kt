/*
 * Edits one Docker registry entry in a settings tree: a combo box picks the registry provider, and
 * the chosen provider's configurator panel is shown below it. Each provider whose
 * createConfigurator returns non-null becomes a combo item, and its configurator copies values
 * between its panel and a DockerRegistryConfiguration in both directions. Modification checks and
 * connection tests copy the panel into a throwaway configuration, so panel data reaches the edited
 * registry only through apply. Coroutine work runs in a child scope that is cancelled when this
 * configurable is disposed.
 */
package com.intellij.docker.registry

import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.utils.installActivityListener
import com.intellij.docker.ui.utils.selectBy
import com.intellij.docker.ui.utils.wrapToLabeledComponent
import com.intellij.docker.view.registry.DockerRegistryProvider
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.NamedConfigurable
import com.intellij.openapi.util.CheckedDisposable
import com.intellij.openapi.util.Disposer
import com.intellij.remoteServer.CloudBundle
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBEmptyBorder
import com.intellij.util.ui.components.BorderLayoutPanel
import javax.swing.JComponent
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield

/**
 * isNew stays true until the first apply, and while it is true isModified always reports a change.
 */
class DockerRegistryConfigurable(
  private val registry: DockerRegistryConfiguration,
  treeUpdater: Runnable?,
  private var isNew: Boolean,
) : NamedConfigurable<DockerRegistryConfiguration>(true, treeUpdater), CheckedDisposable {

  /**
   * A new registry starts on the default provider; an existing one uses the provider looked up for
   * that registry.
   */
  private val myMainProvider: DockerRegistryProvider = if (isNew) DockerRegistryProvider.defaultProvider else DockerRegistryProvider.getProvider(
    registry)
  /**
   * Kept apart from registry.name so a rename stays pending; isModified compares the two, and
   * reset copies registry.name back.
   */
  private var myRegistryName: String? = registry.name

  /**
   * Built on first use; the Disposer registration cancels the scope, and with it any launched
   * work, when this configurable is disposed.
   */
  private val myScope by lazy {
    val scope = DockerMainCoroutineScopeHolder.getInstance().createChildScope(null, true)
    Disposer.register(this, Disposable { scope.cancel() })
    scope
  }

  /**
   * Volatile, so a read on another thread sees the flag that dispose sets.
   */
  @Volatile
  private var myIsDisposed: Boolean = false

  private val myRegistryModel = CollectionComboBoxModel<RegistryItem>()

  private val myContentWrapper = BorderLayoutPanel()

  private val myRegistryCombobox = ComboBox(myRegistryModel)

  internal val myConnectionStatusText = AtomicProperty("")


  init {
    // Each configurator is registered as a child of this configurable, so it is disposed along
    // with it.
    DockerRegistryProvider.EP_NAME.extensions.forEach { provider ->
      provider.createConfigurator()?.let { configurator ->
        Disposer.register(this, configurator)
        myRegistryModel.add(RegistryItem(provider, configurator))
      }
    }

    // The selection is made before the item listener exists, so it fires no event; the registry
    // data is loaded into that configurator just below instead.
    myRegistryModel.selectBy { it.provider == myMainProvider }

    (myRegistryModel.selected as? RegistryItem)?.configurator?.let { configurator ->
      configurator.applyRegistryToData(registry)

      refreshContent(configurator)
    }

    // Swing sends one event for the deselected item and another for the selected one. Because the
    // selected item's event comes second, its panel ends up shown.
    myRegistryCombobox.addItemListener { event ->
      val selectedRegistry = event.item as RegistryItem
      val configurator = selectedRegistry.configurator

      // Switching away from the registry's own provider gives the configurator a blank
      // configuration, so its fields show defaults. Switching back leaves whatever the main
      // configurator already held.
      if (myMainProvider != selectedRegistry.provider) {
        // to get right defaults on UI when switching registry type
        val tempRegistryConfig = RegistryForComparisonConfiguration()
        configurator.applyRegistryToData(tempRegistryConfig)
      }

      refreshContent(configurator)
    }
  }

  /**
   * Keeps the password in a plain field instead of password storage, so comparisons and connection
   * tests leave the stored password untouched; clearing does nothing.
   */
  private class RegistryForComparisonConfiguration : DockerRegistryConfiguration() {
    override fun setPasswordSafe(password: String) {
      setPassword(password)
    }

    override fun getPasswordSafe(): String? = password

    override fun clearPasswordSafe() {}
  }

  override fun isModified(): Boolean {
    if (isNew) return true
    if (registry.name != displayName) return true

    val currentConfig = RegistryForComparisonConfiguration()
    try {
      applyTo(currentConfig)
    }
    catch (e: ConfigurationException) {
      return true
    }

    // A registry whose password is not kept in safe storage is also reported as modified.
    return !isConfigEqual(registry, currentConfig) || !registry.isPasswordSafe
  }

  override fun isDisposed(): Boolean = myIsDisposed

  override fun dispose() {
    myIsDisposed = true
  }

  override fun apply() {
    applyTo(registry)
    // From now on, isModified compares the registry with the panel contents.
    isNew = false
    val selected = myRegistryModel.selected as RegistryItem
    selected.provider.refresh(registry)
  }

  private fun applyTo(registry: DockerRegistryConfiguration) {
    val selected = myRegistryModel.selected as RegistryItem
    registry.registryProviderId = selected.provider.id
    selected.configurator.applyDataToRegistry(registry)
  }

  override fun reset() {
    displayName = registry.name
    updateName()
    val selected = myRegistryModel.selected as RegistryItem
    selected.configurator.applyRegistryToData(registry)
  }

  override fun getDisplayName(): String? = myRegistryName

  override fun setDisplayName(name: String?) {
    myRegistryName = name
  }

  override fun getEditableObject(): DockerRegistryConfiguration = registry

  override fun getBannerSlogan(): String? = registry.name

  override fun createOptionsPanel(): JComponent {
    val mainPanel = BorderLayoutPanel()

    // Whenever the panel's activity listener triggers, registry data is loaded on the EDT within
    // this configurable's scope.
    mainPanel.installActivityListener(this, myScope) {
      withContext(Dispatchers.EDT) {
        loadRegistryOnEdt(this@DockerRegistryConfigurable)
      }
    }

    // The current modality is captured so the EDT status update can still run while a modal
    // settings dialog is open.
    val state = ModalityState.current()
    myScope.launch(state.asContextElement()) {
      withContext(Dispatchers.EDT) {
        updateStatusOnEdt(this@DockerRegistryConfigurable)
      }
    }
    mainPanel.addToTop(myRegistryCombobox.wrapToLabeledComponent(DockerBundle.message("DockerRegistryConfigurable.registry.text")))
    mainPanel.addToCenter(myContentWrapper)

    return panel {
      createOptionsDsl(mainPanel, this@DockerRegistryConfigurable, this)
    }.withBorder(JBEmptyBorder(10))
  }

  private fun refreshContent(configurator: DockerRegistryProvider.Configurator) {
    // The previous provider panel is removed first; revalidate and repaint are needed after the
    // component tree changes.
    myContentWrapper.removeAll()
    myContentWrapper.addToCenter(configurator.createOptionsPanel());
    myContentWrapper.revalidate()
    myContentWrapper.repaint()
  }

  suspend fun testConnection() {
    val selected = myRegistryModel.selected as RegistryItem
    val configurator = selected.configurator

    val tempConfig = RegistryForComparisonConfiguration()
    configurator.applyDataToRegistry(tempConfig)

    // Only Default configurators are validated; a validation failure is shown as the status and
    // stops the test before any connection attempt.
    runCatching {
      if (configurator is DockerRegistryProvider.Configurator.Default) {
        configurator.validate(tempConfig)
      }
    }.onFailure {
      myConnectionStatusText.set(CloudBundle.message("cloud.status.cannot.connect", it.message ?: it.javaClass.name))
      return
    }

    myConnectionStatusText.set(CloudBundle.message("task.title.connecting"))

    runCatching {
      // Gives cancellation a chance to take effect before the credential check starts.
      yield()

      selected.provider.checkCredentials(tempConfig)
    }.onFailure {
      // Cancellation is rethrown so the coroutine ends as cancelled instead of showing a
      // connection error.
      if (it is CancellationException) throw it
      myConnectionStatusText.set(CloudBundle.message("cloud.status.cannot.connect", it.message ?: it.javaClass.name))
      return
    }

    myConnectionStatusText.set(CloudBundle.message("cloud.status.connection.successful"))
  }

  private data class RegistryItem(
    val provider: DockerRegistryProvider,
    val configurator: DockerRegistryProvider.Configurator,
  ) {
    /**
     * The combo box shows each item by this text.
     */
    override fun toString(): String = provider.registryName
  }
}
