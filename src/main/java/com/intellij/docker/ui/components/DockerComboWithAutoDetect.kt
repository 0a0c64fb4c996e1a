/*
 * A combo box with a browse button that lists Docker remote servers, sorted case-insensitively by
 * name and narrowed by the constructor predicate, or a single auto-detected entry when nothing
 * remains. Choosing an item starts a connection test on the component's coroutine scope. The test
 * result is kept in an atomic state on that item, which drives its icon and tooltip and fires a
 * change event on the UI thread. The browse button opens the connections settings for the selected
 * item, and after a confirmed dialog the model is rebuilt and the server last selected there is
 * reselected. Disposal cancels the scope, which stops running tests.
 */
package com.intellij.docker.ui.components

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.connection.DockerConnectionTester
import com.intellij.docker.settings.DockerConnectionsListConfigurable
import com.intellij.docker.utils.valueIfInitialized
import com.intellij.icons.AllIcons
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.util.CheckedDisposable
import com.intellij.openapi.util.RecursionManager
import com.intellij.remoteServer.CloudBundle
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.remoteServer.configuration.RemoteServersManager
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.ComboboxWithBrowseButton
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.UserActivityProviderComponent
import com.intellij.util.containers.ContainerUtil
import com.intellij.util.ui.UIUtil
import java.awt.event.ActionEvent
import java.awt.event.ItemEvent
import java.util.concurrent.atomic.AtomicReference
import javax.swing.Icon
import javax.swing.JList
import javax.swing.event.ChangeEvent
import javax.swing.event.ChangeListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class DockerComboWithAutoDetect
@JvmOverloads
constructor(
  private val filter: (RemoteServer<DockerCloudConfiguration>) -> Boolean = { true },
  private val model: CollectionComboBoxModel<DockerServerItem> = FirstItemIfEmptySelectionComboBoxModel(),
) : ComboboxWithBrowseButton(ComboBox(model)), UserActivityProviderComponent, CheckedDisposable {

  private val myServerType: DockerCloudType = DockerCloudType.getInstance()

  // A copy-on-write list lets fireStateChanged iterate while listeners are added or removed from
  // another thread.
  private val myChangeListeners = ContainerUtil.createLockFreeCopyOnWriteList<ChangeListener>()

  // server of the item that was selected before the last selection change
  private var myServerReminder: RemoteServer<DockerCloudConfiguration>? = null

  // Volatile so that a read on another thread sees the value written by dispose.
  @Volatile
  private var myIsDisposed = false

  // This scope runs the connection tests and is cancelled in dispose.
  private val myScope: CoroutineScope = DockerMainCoroutineScopeHolder.getInstance().createChildScope(supervisor = false)
  // Lazy because building the item creates and registers a server, so refillModel only forces it
  // when no server is listed.
  private val myAutodetectedItem = lazy { AutoDetectedServerItem() }

  init {
    // The model is filled before the listeners are attached, so the initial selection starts no
    // connection test and fires no change event.
    refillModel()
    addActionListener(::onBrowseServer)
    comboBox.isOpaque = false
    button.isOpaque = false
    comboBox.addActionListener(::onItemChosen)
    comboBox.addItemListener(::onItemUnselected)
    // Lets the animated in-progress icon returned by icon actually animate inside the renderer.
    comboBox.putClientProperty(AnimatedIcon.ANIMATION_IN_RENDERER_ALLOWED, true)
    comboBox.setRenderer(
      object : ColoredListCellRenderer<DockerServerItem>() {
        override fun customizeCellRenderer(
          list: JList<out DockerServerItem>,
          value: DockerServerItem?,
          index: Int,
          selected: Boolean,
          hasFocus: Boolean,
        ) {
          value?.render(this)
        }
      }
    )
  }

  private fun onItemChosen(e: ActionEvent) {
    // The component is the recursion key, so a nested choice triggered by a listener during this
    // block is skipped rather than starting another test.
    RecursionManager.doPreventingRecursion(this, false) {
      selectedItem?.onItemChosen()
      fireStateChanged()
    }
  }

  private fun onItemUnselected(e: ItemEvent) {
    // Only deselection is recorded, so myServerReminder holds the previous item's server, which
    // createAndEditNewServer restores on cancel.
    if (e.stateChange == ItemEvent.DESELECTED) {
      myServerReminder = (e.item as DockerServerItem?)?.server
    }
  }

  val selectedItem: DockerServerItem?
    get() = model.selectedItem as DockerServerItem?


  val selectedServer: RemoteServer<DockerCloudConfiguration>? get() = selectedItem?.server

  override fun isDisposed() = myIsDisposed
  fun selectServerInCombo(name: String?) {
    // Matches by name; if no item matches, null is assigned, which clears the selection.
    comboBox.selectedItem = model.items.firstOrNull { it.server?.name == name }
  }

  private fun selectServerInCombo(item: RemoteServer<DockerCloudConfiguration>?) {
    // Matches by identity, not equality, against the servers held by the items.
    comboBox.selectedItem = model.items.firstOrNull { it.server === item }
  }

  override fun dispose() {
    // The flag is set first so isDisposed already reports true while super.dispose runs.
    myIsDisposed = true
    super.dispose()
    myChangeListeners.clear()
    myScope.cancel()
  }

  private fun fireStateChanged() {
    val changeEvent = ChangeEvent(this)
    myChangeListeners.forEach { l -> l.stateChanged(changeEvent) }
  }

  // With nothing selected, browsing opens the general connections list instead of an item-specific
  // action.
  private fun onBrowseServer(e: ActionEvent) {
    val selectedItem = selectedItem
    if (selectedItem !== null) {
      selectedItem.onBrowseAction()
    }
    else {
      editServer(DockerConnectionsListConfigurable())
    }
  }

  private fun editServer(configurable: DockerConnectionsListConfigurable): Boolean {
    // Returns the dialog's OK result; only then are the model rebuilt and the server last selected
    // in the dialog reselected.
    val isOk = ShowSettingsUtil.getInstance().editConfigurable(this, configurable)
    if (isOk) {
      refillModel()
      selectServerInCombo(configurable.lastSelectedServer)
    }
    return isOk
  }

  private fun createAndEditNewServer() {
    // Captured before addServer and the dialog, which may change the selection.
    val selectedBefore = myServerReminder
    val addedServer = RemoteServersManager.getInstance().createServer(myServerType).also { RemoteServersManager.getInstance().addServer(it) }
    if (!editServer(DockerConnectionsListConfigurable())) {
      // On cancel the freshly added server is unregistered and the previous selection is restored.
      RemoteServersManager.getInstance().removeServer(addedServer)
      selectServerInCombo(selectedBefore)
    }
  }

  private fun refillModel() {
    model.removeAll()

    val deployments = sortedServers

    if (deployments.isEmpty()) {
      model.add(myAutodetectedItem.value)
    }
    for (nextServer in deployments) {
      // The existing auto-detected item is reused when its server is listed, keeping its test
      // state; every other server gets a new item, so its previous test state is lost.
      val nextDockerServerItem = if (nextServer == myAutodetectedItem.valueIfInitialized?.server)
        myAutodetectedItem.value
      else
        DockerExistingServerItem(nextServer)
      model.add(nextDockerServerItem)
    }
  }

  private val sortedServers: Set<RemoteServer<DockerCloudConfiguration>>
    get() {
      val serversManager = RemoteServersManager.getInstance()
      // Sorting happens before filtering, and toSet keeps that order while dropping duplicates;
      // for example "beta", "Alpha", "alpha2" become Alpha, alpha2, beta.
      return serversManager.getServers(myServerType)
        .sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.name })
        .filter(filter)
        .toSet()
    }

  override fun addChangeListener(changeListener: ChangeListener) {
    myChangeListeners.add(changeListener)
  }

  override fun removeChangeListener(changeListener: ChangeListener) {
    myChangeListeners.remove(changeListener)
  }

  // Per-item connection test result; the three objects are singletons, while each Error carries
  // its own message.
  internal sealed class TestConnectionState {
    object Initial : TestConnectionState()
    object InProgress : TestConnectionState()
    object Success : TestConnectionState()
    class Error(val reason: String) : TestConnectionState()
  }

  interface DockerServerItem {
    fun render(ui: SimpleColoredComponent)
    fun onItemChosen()
    fun onBrowseAction()
    val serverName: String? get() = server?.name
    val server: RemoteServer<DockerCloudConfiguration>?
  }

  internal abstract inner class DockerServerItemBase : DockerServerItem {

    internal val myTester = DockerConnectionTester()
    private val myTestConnectionState = AtomicReference<TestConnectionState>(TestConnectionState.Initial)

    protected val testConnectionState: TestConnectionState
      get() = myTestConnectionState.get()

    /**
     * Items without a server start no test. A CancellationException is rethrown so scope
     * cancellation still ends the coroutine, and any other exception becomes an Error holding its
     * message.
     */
    final override fun onItemChosen() {
      val targetServer = server
      if (targetServer !== null) {
        setTestConnectionState(TestConnectionState.InProgress)

        myScope.launch {
          // The test throws on failure; its message is the reason shown.
          val error = try { myTester.testConnection(targetServer.configuration); null } catch (e: kotlinx.coroutines.CancellationException) { throw e } catch (e: Exception) { e.message ?: e.toString() }
          setTestConnectionState(if (error == null) TestConnectionState.Success else TestConnectionState.Error(error))
        }
      }
    }

    internal fun setTestConnectionState(state: TestConnectionState) {
      // The comparison is by identity, so setting the same singleton state twice fires nothing,
      // while each new Error instance always fires an event.
      val changed = myTestConnectionState.getAndSet(state) !== state
      if (changed) {
        // The state may be set from the coroutine, so listeners are moved onto the UI thread.
        UIUtil.invokeLaterIfNeeded {
          fireStateChanged()
        }
      }
    }

    protected val icon: Icon
      get() {
        val state = testConnectionState
        // In progress shows a spinner, an error shows the fatal-error icon, and Initial or Success
        // show the Docker type icon.
        return if (state is TestConnectionState.InProgress)
          AnimatedIcon.Default.INSTANCE
        else if (state is TestConnectionState.Error)
          AllIcons.Ide.FatalError
        else
          myServerType.icon
      }
  }

  private inner class DockerExistingServerItem(override val server: RemoteServer<DockerCloudConfiguration>) : DockerServerItemBase() {
    override fun onBrowseAction() {
      // Opens the settings focused on this item's server.
      editServer(DockerConnectionsListConfigurable(server))
    }

    override fun render(ui: SimpleColoredComponent) {
      val testConnectionState = testConnectionState
      ui.setIcon(icon)
      if (testConnectionState is TestConnectionState.Error) {
        ui.setToolTipText(testConnectionState.reason)
      }
      ui.append(server.name, SimpleTextAttributes.REGULAR_ATTRIBUTES)
    }
  }

  private inner class AutoDetectedServerItem : DockerServerItemBase() {

    /**
     * Building this item creates and registers a server right away, so it becomes visible to
     * getServers.
     */
    private val myServerInstance = RemoteServersManager.getInstance().createServer(myServerType).also {
      RemoteServersManager.getInstance().addServer(it)
    }

    override val server: RemoteServer<DockerCloudConfiguration>
      get() = myServerInstance

    override fun render(ui: SimpleColoredComponent) {
      ui.setIcon(icon)

      val testConnectionState = testConnectionState
      if (testConnectionState is TestConnectionState.Error) {
        ui.setToolTipText(testConnectionState.reason)
      }

      ui.append(CloudBundle.message("remote.server.combo.auto.detected.server", myServerType.presentableName),
                if (testConnectionState is TestConnectionState.Error) SimpleTextAttributes.ERROR_ATTRIBUTES else SimpleTextAttributes.REGULAR_ITALIC_ATTRIBUTES)
    }

    @Volatile private var myServerIsAdded: Boolean = false

    override fun onBrowseAction() {
      // The first browse creates and edits a separate new server, and the flag is set even if that
      // dialog is cancelled, so every later browse edits myServerInstance.
      if (myServerIsAdded) {
        editServer(DockerConnectionsListConfigurable(server))
      }
      else {
        createAndEditNewServer()
        myServerIsAdded = true
      }
    }
  }
}
