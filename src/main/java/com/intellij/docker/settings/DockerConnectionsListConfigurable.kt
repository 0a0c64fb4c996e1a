/*
 * Shows the Docker remote server connections as an editable master-details tree and keeps that
 * tree in step with RemoteServersManager. initUi subscribes to server added and removed events and
 * adds one node per existing server, and reset rebuilds the nodes from the manager. isModified
 * compares the tree's servers with the manager's, and apply pushes the differences back by
 * removing, registering and then applying servers. Each node's configurable is registered as a
 * child Disposable of this page, so it is released when disposeUIResources disposes the page.
 */
package com.intellij.docker.settings

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.icons.AllIcons
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.ui.MasterDetailsComponent
import com.intellij.openapi.ui.NamedConfigurable
import com.intellij.openapi.util.CheckedDisposable
import com.intellij.openapi.util.Disposer
import com.intellij.remoteServer.CloudBundle
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.remoteServer.configuration.RemoteServerListener
import com.intellij.remoteServer.configuration.RemoteServersManager
import com.intellij.ui.TreeSpeedSearch
import com.intellij.util.text.UniqueNameGenerator
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls
import javax.swing.JComponent
import javax.swing.JTree
import javax.swing.tree.DefaultTreeModel

class DockerConnectionsListConfigurable(
  private val serverToSelect: RemoteServer<DockerCloudConfiguration>? = null
) : MasterDetailsComponent(), SearchableConfigurable, CheckedDisposable {
  companion object {
    const val ID = "Docker"
  }

  private var myIsTreeInitialized = false
  private val myServersManager = RemoteServersManager.getInstance()
  private val myType: DockerCloudType = DockerCloudType.getInstance()
  var lastSelectedServer: RemoteServer<DockerCloudConfiguration>? = null
    private set

  init {
    initTree()
  }

  override fun initUi() {
    // Connecting with this as parent ties the subscription to the page's disposal. The containment
    // check means a server that already has a node does not get a second one.
    ApplicationManager.getApplication().messageBus.connect(this).subscribe(RemoteServerListener.TOPIC, object : RemoteServerListener {
      override fun serverAdded(server: RemoteServer<*>) {
        if (server.configuration is DockerCloudConfiguration && !getConfiguredServers().map { it.editableObject }.contains(server)) {
          addNode(server as RemoteServer<DockerCloudConfiguration>)
        }
      }

      override fun serverRemoved(server: RemoteServer<*>) {
        if (server.configuration is DockerCloudConfiguration) {
          removeNode(server as RemoteServer<DockerCloudConfiguration>)
        }
      }
    })
    myServersManager.getServers(myType).forEach { addNode(it) }
    super.initUi()
  }

  override fun getId(): String {
    return ID
  }

  /**
   * Each node wraps its own configurable, and renaming it calls nodeChanged so the tree redraws
   * that node's label.
   */
  private fun addNode(server: RemoteServer<DockerCloudConfiguration>): MasterDetailsComponent.MyNode {
    val configurable = DockerNamedConnectionConfigurable(server)
    val node = MasterDetailsComponent.MyNode(configurable)
    Disposer.register(this, configurable)
    configurable.withNameChangeListener {
      (myTree.model as DefaultTreeModel).nodeChanged(node)
    }
    addNode(node, myRoot)
    return node
  }

  /**
   * Every direct child of the root whose configurable edits this server is removed, so duplicates
   * are all dropped, and no match removes nothing.
   */
  private fun removeNode(server: RemoteServer<DockerCloudConfiguration>) {
    removeNodes(
      myRoot.children().asSequence()
        .map { it as MasterDetailsComponent.MyNode }
        .filter { it.configurable.editableObject == server }
        .toMutableList())
  }

  @Volatile
  private var myIsDisposed = false

  override fun isDisposed(): Boolean {
    return myIsDisposed
  }

  override fun dispose() {
    myIsDisposed = true
  }

  /**
   * The selection is read before the UI resources are released. The isDisposed check keeps a
   * second call from disposing the page again.
   */
  override fun disposeUIResources() {
    lastSelectedServer = selectedObject as RemoteServer<DockerCloudConfiguration>?
    super.disposeUIResources()
    if (!isDisposed) {
      Disposer.dispose(this)
    }
  }

  override fun createComponent(): JComponent {
    if (!myIsTreeInitialized) {
      initTree()
      myIsTreeInitialized = true
    }
    return super.createComponent()
  }

  override fun initTree() {
    super.initTree()
    (myTree as JTree).let { it ->
      TreeSpeedSearch.installOn(it, true) { path -> (path.lastPathComponent as MasterDetailsComponent.MyNode).displayName }
    }
  }

  override fun getEmptySelectionString(): String {
    return CloudBundle.message("clouds.configure.empty.selection.string", displayName)
  }

  override fun getHelpTopic(): @NonNls String {
    return DockerCloudType.getInstance().helpTopic
  }

  @Nls
  override fun getDisplayName(): String {
    return DockerCloudType.getInstance().presentableName
  }

  /**
   * Any Docker server the manager knows but no tree node holds is deleted from the manager, so an
   * empty tree removes every Docker server.
   */
  override fun processRemovedItems() {
    val currentServers = getConfiguredServers().map { it.editableObject }.toSet()
    val actualServers = myServersManager.getServers(myType).toSet()
    actualServers.filter { it !in currentServers }.forEach { myServersManager.removeServer(it) }
  }

  override fun reset() {
    // Nodes are rebuilt from scratch, so unsaved additions and deletions made in the tree are
    // dropped.
    myRoot.removeAllChildren()
    myServersManager.getServers(myType).forEach { addNode(it) }

    super.reset()
    // The initial server is matched by name, not by object.
    if (serverToSelect != null) selectNodeInTree(serverToSelect.name)
  }

  override fun apply() {
    processRemovedItems()

    // This is read after processRemovedItems, so servers just deleted are not in the set.
    val actualServers = myServersManager.getServers(myType).toSet()

    // Only nodes whose configurable has been initialized are registered or applied here.
    val initializedServers = getConfiguredServers()
      .filter { isInitialized(it) }

    // register servers that were added in the UI but are not yet known to the manager
    initializedServers
      .map { it.editableObject }
      .filter { it !in actualServers }
      .forEach { myServersManager.addServer(it) }

    initializedServers
      .filter { it.isModified }
      .forEach { it.apply() }
  }

  override fun isModified(): Boolean {
    // Both sides are sorted by name so tree order does not matter. For example, a manager holding
    // a and b against a tree holding only a gives arrays of different length, which counts as
    // modified.
    val actualServers = myServersManager.getServers(myType).sortedBy { it.name }.toTypedArray()

    val currentServers = getConfiguredServers()
      .map { it.editableObject }
      .sortedBy { it.name }.toList()
      .toTypedArray()

    if (!actualServers.contentEquals(currentServers)) {
      return true
    }

    val initializedServers = getConfiguredServers()
      .filter { isInitialized(it) }
      .toList()

    if (!initializedServers.isEmpty()) {
      return initializedServers.any { it.isModified }
    }

    return false
  }

  /**
   * The sequence is lazy and walks the root's children in tree order on each call, so callers see
   * the nodes as they stand at that moment.
   */
  internal fun getConfiguredServers(): Sequence<NamedConfigurable<RemoteServer<DockerCloudConfiguration>>> = sequence {
    for (i in 0 until myRoot.childCount) {
      val node = myRoot.getChildAt(i) as MasterDetailsComponent.MyNode
      @Suppress("UNCHECKED_CAST")
      val configurable = node.configurable as NamedConfigurable<RemoteServer<DockerCloudConfiguration>>
      yield(configurable)
    }
  }

  override fun createActions(fromPopup: Boolean): List<AnAction> {
    return buildList {
      add(AddAction())
      add(MyDeleteAction())
    }
  }

  inner class AddAction : DumbAwareAction(myType.presentableName, null, AllIcons.General.Add) {
    override fun actionPerformed(e: AnActionEvent) {

      @Suppress("UsagesOfObsoleteApi")
      var name = UniqueNameGenerator.generateUniqueName(myType.presentableName) { name ->
        getConfiguredServers().all { it.displayName != name }
      }

      // The server gets a node and is selected, but it is not registered with the manager until
      // apply.
      val server = myServersManager.createServer(myType, name)
      val node = addNode(server)

      selectNodeInTree(node)
    }
  }
}
