/*
 * Builds the dialog where the user picks a registry account, namespace, repository and tag for
 * pushing an image, then writes those choices into the shared DockerRepositoryModel when OK is
 * pressed. Choosing an account clears the namespace and repository lists and loads namespaces
 * asynchronously. Choosing a loaded namespace node loads its repositories the same way, with
 * results applied on the EDT. While either load runs, a wait flag makes the renderer show a
 * spinner and the matching combo box is locked against typing.
 */
package com.intellij.docker.registry

import com.intellij.docker.agent.registry.model.getFullPath
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.utils.exceptionallyAsyncOnEdt
import com.intellij.docker.utils.thenApplyAsyncOnEdt
import com.intellij.docker.view.registry.DockerRegistryProvider
import com.intellij.docker.view.registry.node.DockerNamespaceNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.ClientProperty
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.ComboboxSpeedSearch
import com.intellij.ui.MutableCollectionComboBoxModel
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.panel
import java.util.concurrent.atomic.AtomicReference
import java.util.function.Function
import java.util.function.Supplier
import javax.swing.JComponent
import javax.swing.JList

internal class PushImageDialog(registry: DockerRegistryConfiguration?,
                               val imageBody: String,
                               imageTag: String,
                               private val model: DockerRepositoryModel,
                               private val project: Project
) : DialogWrapper(project, false) {

  /**
   * Items are typed Any because the editable combo can hold DockerNamespaceNode entries or plain
   * typed text; rendering, speed search and doOKAction use getFullPath for nodes and toString for
   * anything else.
   */
  val myNamespacesModel = MutableCollectionComboBoxModel<Any>()
  val myImagesModel = UniqueElementsComboBoxModel<String>()
  val myTagsModel = UniqueElementsComboBoxModel<String>()

  private val myPushableRegistries = DockerRegistryManager.getInstance().registries
  private val myRegistrySelectionEditor = RegistrySelectionEditor(myPushableRegistries, registry)

  /**
   * Read through suppliers by MyListCellRenderer to decide whether to draw the spinner; set true
   * before a namespace request starts.
   */
  @Volatile
  var myWaitForNamespaces: Boolean = false

  @Volatile
  var myWaitForImages: Boolean = false

  init {
    // init() calls createCenterPanel, which reads the models and the selection editor, so those
    // properties must be declared above this block to be initialized first.
    init()
    title = DockerBundle.message("configurable.PushImageConfigurable.display.name")
    myTagsModel.addItem(imageTag)
    // With no preselected registry the image body is offered as the repository; otherwise the list
    // starts empty until namespaces and repositories load.
    if (registry == null) {
      myImagesModel.addItem(imageBody)
    }
  }

  override fun createCenterPanel(): JComponent {
    // The holders let onRegistryChanged and the listeners reach combo boxes that are only created
    // later in the panel builder; get() returns null until they are set.
    val namespacesComboBox = AtomicReference<ComboBox<Any>?>()
    val imageComboBox = AtomicReference<ComboBox<String>?>()

    // Returns with nothing cleared when no account is selected, so the lists keep their previous
    // contents.
    fun onRegistryChanged(dialog: PushImageDialog) {
      val registryConfiguration = dialog.myRegistrySelectionEditor.selectedAccount ?: return
      dialog.myNamespacesModel.removeAll()
      dialog.myImagesModel.removeAll()
      val provider = DockerRegistryProvider.getProvider(registryConfiguration)
      namespacesComboBox.get()?.isEditable = false
      dialog.myWaitForNamespaces = true
      val namespacesPromise = provider.getNamespacesFor(registryConfiguration)
      namespacesPromise
        .thenApplyAsyncOnEdt(PushImageDialogCreateCenterPanelOnRegistryChangedClosure1x1(namespacesComboBox, dialog))
        .exceptionallyAsyncOnEdt(PushImageDialogCreateCenterPanelOnRegistryChangedClosure1x2(dialog, namespacesComboBox))
    }

    return panel {
      // The listener is attached before the editor is added to the panel.
      myRegistrySelectionEditor.setAccountSelectionListener { onRegistryChanged(this@PushImageDialog) }
      with(myRegistrySelectionEditor) {
        this@panel.addRegistrySelectionEditor(project)
      }

      row(DockerBundle.message("configurable.PushImageConfigurable.namespace.text")) {
        namespacesComboBox.set(comboBox(myNamespacesModel, MyListCellRenderer({ myWaitForNamespaces }) {
          ((it as? DockerNamespaceNode)?.namespace?.getFullPath() ?: it.toString())
        })
          .align(Align.FILL)
          .applyToComponent {
            isEditable = true
            ComboboxSpeedSearch.installSpeedSearch(this) { ((it as? DockerNamespaceNode)?.namespace?.getFullPath() ?: it.toString()) }
            ClientProperty.put(this, AnimatedIcon.ANIMATION_IN_RENDERER_ALLOWED, true)
            addActionListener {
              // Only real namespace nodes trigger a load, so typed text in the editable combo
              // never starts a request.
              val namespace = myNamespacesModel.selectedItem as? DockerNamespaceNode
              if (namespace != null) {
                // The previous repository is kept and reselected, e.g. "app" stays selected while
                // the new namespace's repositories are appended after it.
                val lastSelected = myImagesModel.selected
                myImagesModel.removeAll()
                if (lastSelected != null) {
                  myImagesModel.addItem(lastSelected)
                  myImagesModel.selectedItem = lastSelected
                }
                imageComboBox.get()?.isEditable = false
                myWaitForImages = true
                namespace.getRepositoryNodesPromise()
                  .thenApplyAsyncOnEdt { repositories ->
                    for (repository in repositories) {
                      myImagesModel.addItem(repository.repository.name)
                    }
                    imageComboBox.get()?.isEditable = true
                    myWaitForImages = false
                    // Resizes the dialog to fit the newly added entries.
                    pack()
                    null
                  }
                  .exceptionallyAsyncOnEdt {
                    // On failure editing is restored and the spinner stopped; the list keeps only
                    // the preserved selection.
                    imageComboBox.get()?.isEditable = true
                    myWaitForImages = false
                    null
                  }
              }
            }
          }
          .component)
      }

      row(
        DockerBundle.message("configurable.PushImageConfigurable.repository.text"),
        PushImageDialogCreateCenterPanelClosure1x3(imageComboBox, this@PushImageDialog))

      row(
        DockerBundle.message("configurable.PushImageConfigurable.tag.text"),
        PushImageDialogCreateCenterPanelClosure1x4(this@PushImageDialog)
      )

      // call onRegistryChanged to populate namespaces drop down
      onRegistryChanged(this@PushImageDialog)
    }
  }

  override fun doOKAction() {
    val registryConfig = myRegistrySelectionEditor.selectedAccount
    val namespaceItem = myNamespacesModel.selected
    // Typed text falls back to toString; the namespace is null when nothing is selected.
    val namespace = (namespaceItem as? DockerNamespaceNode)?.namespace?.getFullPath() ?: namespaceItem?.toString()
    val repository = myImagesModel.selected
    // Returning here keeps the dialog open and shows the message; the model is not changed.
    if (StringUtil.isEmpty(repository)) {
      setErrorText(DockerBundle.message("PushImageConfigurable.error.repository.required"))
      return
    }
    // Only the repository is checked; the tag is stored as selected, possibly null.
    val tag = myTagsModel.selected
    model.namespace = namespace
    model.registry = registryConfig
    model.repository = repository
    model.tag = tag
    // Remembers the chosen registry on the project under LAST_SELECTED_REGISTRY_CONFIG_KEY.
    project.putUserData(LAST_SELECTED_REGISTRY_CONFIG_KEY, registryConfig)
    super.doOKAction()
  }

  /**
   * Renders each item through the given string function and shows an animated icon while the
   * supplier reports that data is loading.
   */
  class MyListCellRenderer<V>(
    private val waitingForData: Supplier<Boolean>,
    private val toString: Function<V, String>
  ) : ColoredListCellRenderer<V>() {
    override fun customizeCellRenderer(list: JList<out V>, value: V?, index: Int, selected: Boolean, hasFocus: Boolean) {
      if (value != null) {
        append(toString.apply(value))
      }
      // The icon is reassigned on every render, so the spinner disappears on the next repaint
      // after the flag turns false.
      icon = if (waitingForData.get()) AnimatedIcon.Default.INSTANCE else null
    }
  }
}
