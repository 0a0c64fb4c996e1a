/*
 * Groups Kotlin extension functions and small helpers for Docker UI code in the IDE:
 * notifications, service-view selection, Swing component styling, list-model syncing, field
 * validation and text binding, and a server-picker dialog. Many helpers return their receiver
 * through apply, so calls chain in builder style. The helpers that attach listeners take a
 * Disposable that bounds the listener's life, and several are marked to run on the event dispatch
 * thread. Two refreshIfNeeded wrappers feed one generic diff routine with the add and remove
 * functions of their model type.
 */
package com.intellij.docker.ui.utils

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.DockerIcons
import com.intellij.docker.agent.image.search.DockerSearch
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.deployment.ui.DockerCliOptionsField
import com.intellij.docker.deploymentSource.DockerSingletonDeploymentSourceType
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialog
import com.intellij.docker.view.DockerMainServiceViewContributor
import com.intellij.execution.services.ServiceViewActionUtils
import com.intellij.execution.services.ServiceViewManager
import com.intellij.icons.AllIcons
import com.intellij.ide.util.PsiNavigationSupport
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.observable.util.addDocumentListener
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ComponentValidator
import com.intellij.openapi.ui.LabeledComponent
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.CheckedDisposable
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.ThrowableComputable
import com.intellij.openapi.util.text.NaturalComparator
import com.intellij.pom.Navigatable
import com.intellij.psi.PsiElement
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.remoteServer.configuration.deployment.DeploymentSource
import com.intellij.remoteServer.impl.runtime.log.CloudTerminalProvider
import com.intellij.remoteServer.impl.runtime.log.TerminalHandlerBase
import com.intellij.ui.AnActionButton
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.DocumentAdapter
import com.intellij.ui.JBColor
import com.intellij.ui.PanelWithAnchor
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.SortedListModel
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.UserActivityWatcher
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBPasswordField
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.scale.JBUIScale
import com.intellij.ui.table.TableView
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.ListTableModel
import com.intellij.util.ui.StatusText
import com.intellij.util.ui.UIUtil

import java.awt.BorderLayout
import java.awt.Color
import java.awt.Component
import java.awt.Dimension
import java.awt.Insets
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import java.util.Comparator

import javax.swing.AbstractButton
import javax.swing.DefaultComboBoxModel
import javax.swing.DefaultListModel
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JSeparator
import javax.swing.ListModel
import javax.swing.SwingConstants
import javax.swing.event.DocumentEvent
import javax.swing.text.JTextComponent

import kotlin.reflect.KMutableProperty0

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.launch

import org.jetbrains.annotations.Nls

/**
 * A UserActivityWatcher turns any user input inside this component's subtree into signals on a
 * shared flow. A coroutine in the given scope collects them and runs onEvent. The coroutine
 * carries the current modality state as a context element.
 */
@RequiresEdt
fun Component.installActivityListener(disposable: CheckedDisposable, scope: CoroutineScope, onEvent: suspend () -> Unit) {
  // A replay buffer of one with DROP_OLDEST means tryEmit never fails or suspends. Several signals
  // before collection collapse into one, which is enough because the signals carry no data.
  val eventsFlow = MutableSharedFlow<Unit>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
  val watcher = UserActivityWatcher().also { it.register(this@installActivityListener) }
  // The activity listener is detached when the disposable is disposed.
  watcher.addUserActivityListener(Runnable { eventsFlow.tryEmit(Unit) }, disposable)
  // collectLatest cancels an onEvent still running when a newer debounced signal arrives. Example:
  // edits at 0, 100 and 250 ms produce one call at about 450 ms.
  scope.launch(ModalityState.current().asContextElement()) {
    // Events stop once the disposable is disposed; bursts are debounced.
    eventsFlow
      .takeWhile(DockerUiUtilsInstallActivityListenerClosure2x1(disposable))
      .debounce(200)
      .collectLatest(DockerUiUtilsInstallActivityListenerClosure2x2(onEvent))
  }
}

@RequiresEdt
fun dockerErrorNotification(error: Throwable, project: Project? = null) {
  // An error without a message is shown by its string form instead.
  dockerNotification(error.message ?: error.toString(), NotificationType.ERROR, project)
}

/**
 * Looks up the service-view target of type T in the event's context and yields null when there is
 * none.
 */
inline fun <reified T> AnActionEvent.getSelectedItem(): T? = ServiceViewActionUtils.getTarget(this, T::class.java)

/**
 * Namespace results reuse the image icon, so only tags are drawn differently.
 */
val DockerSearch.Result.icon: Icon
  get() = when (kind) {
    DockerSearch.Result.Kind.IMAGE -> DockerIcons.SingleImage
    DockerSearch.Result.Kind.NAMESPACE -> DockerIcons.SingleImage
    DockerSearch.Result.Kind.TAG -> AllIcons.Nodes.Tag
  }

fun SimpleColoredComponent.appendSpace() {
  append(" ")
}

/**
 * With no project the terminal binds to the default project. The pipe's output and input streams
 * are wired to the terminal.
 */
fun DockerTerminalPipe.createTerminal(title: @NlsSafe String = "", project: Project? = null): TerminalHandlerBase {
  return CloudTerminalProvider.getInstance().createTerminal(title, project ?: ProjectManager.getInstance().defaultProject,
                                                            terminalOutput, terminalInput)
}

fun Cell<JLabel>.withH3Font(): Cell<JLabel> = applyToComponent(DockerUiUtilsWithH3FontClosure)

/**
 * Singleton source types build the full presentable name. Any other type falls back to the
 * container-name piece from DockerSingletonDeploymentSourceType, with null as the second argument
 * in both cases.
 */
fun DeploymentSource.getDeploymentName(configuration: DockerDeploymentConfiguration): @NlsSafe String {
  return type.let {
    if (it is DockerSingletonDeploymentSourceType) it.getPresentableDeploymentName(configuration, null)
    else DockerSingletonDeploymentSourceType.getPresentableContainerNamePiece(configuration, null)
  }
}

@Suppress("UNUSED_TYPE_PARAMETER")
inline fun <reified T : DockerRuntime> AnActionEvent.getRuntime(): T? = getSelectedItem<T?>() as? T

@Suppress("UNCHECKED_CAST")
fun DockerRuntime.select() {
  // Selects this runtime's node under the main Docker contributor in the services view, activating
  // and focusing it.
  ServiceViewManager.getInstance(project).select(serviceViewContributor.asService(), DockerMainServiceViewContributor::class.java, true, true)
}

@Suppress("UNCHECKED_CAST")
fun DockerRuntime.expand() {
  ServiceViewManager.getInstance(project).expand(serviceViewContributor.asService(), DockerMainServiceViewContributor::class.java)
}

/**
 * Unlike getRuntime, gathers every selected runtime and silently drops those not of type T, so the
 * result is empty rather than null when none match.
 */
inline fun <reified T : DockerRuntime> AnActionEvent.getRuntimes(): List<T> {
  return ServiceViewActionUtils.getTargets(this, DockerRuntime::class.java).mapNotNull {
    it as? T
  }
}

@RequiresEdt
fun dockerNotification(content: @NlsContexts.NotificationContent @NlsSafe String, type: NotificationType = NotificationType.INFORMATION,
                       project: Project? = null) {
  // Every notification goes through the "Docker" group and is titled with the Docker presentable
  // name. A null project shows it at application level.
  NotificationGroupManager.getInstance().getNotificationGroup("Docker")
    .createNotification(
      DockerBundle.message("DockerCloudType.presentable.name"),
      content,
      type
    )
    .notify(project)
}

fun JTextComponent.uneditable(): JTextComponent = apply {
  isEditable = false
}

fun TextFieldWithBrowseButton.uneditable(): TextFieldWithBrowseButton = apply {
  isEditable = false
}

fun <C : JComponent, LC : LabeledComponent<C>> LC.labelToWest(): LC = apply {
  labelLocation = BorderLayout.WEST
}

/**
 * Builds a labeled wrapper whose label sits to the left of the component.
 */
fun <C : JComponent> C.wrapToLabeledComponent(@Nls label: String): LabeledComponent<C> = LabeledComponent.create(this, label).labelToWest()

/**
 * Shows the balloon at the point JBPopupFactory judges best for the editor, by default below it.
 */
fun Balloon.show(editor: Editor, position: Balloon.Position = Balloon.Position.below) {
  val point = JBPopupFactory.getInstance().guessBestPopupLocation(editor)
  show(point, position)
}

fun <C : JComponent> C.withTreeBackground(): C {
  val color = UIUtil.getTreeBackground()
  return withBackground(color)
}

// Applies natural sorting to Sequence<R : DockerRuntime>.
fun <R : DockerRuntime> Sequence<R>.withNaturalSorting(): Sequence<R> {
  return this.sortedWith(Comparator.comparing(DockerUiUtilsWithNaturalSortingClosure, NaturalComparator.INSTANCE))
}

/**
 * Eager counterpart of the Sequence version: builds a new sorted list and leaves the receiver as
 * it is.
 */
fun <R : DockerRuntime> Iterable<R>.withNaturalSorting(): List<R> {
  return this.sortedWith(Comparator.comparing(DockerUiUtilsWithNaturalSortingClosure2, NaturalComparator.INSTANCE))
}
// Applies natural sorting to Iterable<R : DockerRuntime>.

fun ((ActionEvent) -> Unit).toAnAction(name: @Nls String, icon: Icon? = null): AnAction {
  return object : AnAction({ name }, icon) {
    override fun actionPerformed(e: AnActionEvent) {
      invoke(ActionEvent(this, ActionEvent.ACTION_PERFORMED, null))
    }
  }
}

fun Runnable.toAnAction(name: @Nls String, icon: Icon? = null): AnAction {
  return object : AnAction({ name }, icon) {
    override fun actionPerformed(e: AnActionEvent) {
      this@toAnAction.run()
    }
  }
}

/**
 * Elements that are already Navigatable are returned unchanged. Others navigate to their text
 * offset in the containing file's virtual file.
 */
fun PsiElement.toNavigatable() = (this as? Navigatable) ?: PsiNavigationSupport.getInstance().createNavigatable(project, containingFile.virtualFile, textOffset)

val <T : JComponent> Cell<T>.width get(): Int = component.width

val <T : JComponent> Cell<T>.isVisible get(): Boolean = component.isVisible

/**
 * Brings the model in line with elements by removing extras first and then adding missing ones.
 * Items present in both are left untouched. Example: model {a, b} and elements {b, c} remove a and
 * add c, while b keeps its place.
 */
fun <T, M : ListModel<T>> M.refreshIfNeeded(
  elements: Set<T>,
  addElement: (T) -> Unit,
  removeElement: (T) -> Unit,
  modelToSet: M.() -> Set<T>,
) {
  // Taken once before any change, so removals cannot alter the set of additions computed below.
  val modelSet = modelToSet()
  for (element in modelSet - elements) {
    removeElement(element)
  }
  for (element in elements - modelSet) {
    addElement(element)
  }
}

fun <T> SortedListModel<T>.refreshIfNeeded(elements: Set<T>) = refreshIfNeeded(elements, ::add, ::remove) { DockerUiUtilsRefreshIfNeededClosure5.invoke(this) as Set<T> }

fun <T> DefaultListModel<T>.refreshIfNeeded(elements: Set<T>) = refreshIfNeeded(elements, ::addElement, ::removeElement) { DockerUiUtilsRefreshIfNeededClosure8.invoke(this) as Set<T> }

@Suppress("UnstableApiUsage")
fun <T : Any, E : Exception> runWithProgressSynchronously(@Nls message: String, cancelable: Boolean = true, project: Project? = null, body: () -> T): T {
  val func = ThrowableComputable<T, E> { body() }
  return ProgressManager.getInstance().runProcessWithProgressSynchronously(func, message, cancelable, project)
}

fun <C : JComponent> C.wrapToLabeledComponentWithSuffix(@Nls prefix: String, @Nls suffix: String): LabeledComponentWithSuffix<C> = LabeledComponentWithSuffix(this, prefix, suffix)

/**
 * Reuses the validator already installed on the component, or creates one tied to disposable.
 * Validation reruns on every text change and once right away, so an invalid initial value is
 * flagged before the first edit.
 */
@Suppress("UnstableApiUsage")
fun Cell<TextFieldWithBrowseButton>.withValidator(disposable: Disposable, validator: (TextFieldWithBrowseButton) -> ValidationInfo?) =
  apply {
    component.let { component ->
      (ComponentValidator.getInstance(component) ?: ComponentValidator(disposable)).withValidator {
        validator(component)
      }
        .withOutlineProvider(ComponentValidator.CWBB_PROVIDER)
        .installOn(component)
        .also {
          component.textField.document.addDocumentListener(object : DocumentAdapter() {
            override fun textChanged(e: DocumentEvent) {
              it.revalidate()
            }
          })
          it.revalidate()
        }
    }
  }

/**
 * The button is registered on the decorator and also returned, so the caller can adjust it
 * further.
 */
fun ToolbarDecorator.addExtraAction(
  @NlsContexts.Button text: String? = null,
  @NlsContexts.Tooltip description: String? = null,
  icon: Icon? = null,
  action: (AnActionEvent) -> Unit,
): AnActionButton {
  return DockerUiUtilsAddExtraActionClosure(text, description, icon, action)
    .also { addExtraAction(it) }
}

fun ToolbarDecorator.addSeparator() {
  // Exists only to draw a vertical separator in the toolbar. Invoking it as an action throws, and
  // its state is updated on a background thread.
  addExtraAction(object : AnActionButton(), CustomComponentAction, DumbAware {
    override fun actionPerformed(e: AnActionEvent) = throw UnsupportedOperationException()
    override fun getActionUpdateThread() = ActionUpdateThread.BGT
    override fun createCustomComponent(presentation: Presentation, place: String): JSeparator = JSeparator(SwingConstants.VERTICAL).apply {
      // Keeps the separator's natural width but fixes its height to 20 pixels scaled for the
      // screen's DPI.
      preferredSize = Dimension(preferredSize.width, JBUIScale.scale(20))
    }
  })
}

fun ToolbarDecorator.disableDefaultActions() = apply {
  disableAddAction()
  disableRemoveAction()
  disableDownAction()
  disableUpAction()
}

/**
 * Cuts the string at endIndex and appends "..." only when something was cut. Example: "container"
 * with 4 gives "cont...", and "abc" with 4 gives "abc". A negative endIndex throws
 * IllegalArgumentException.
 */
fun String.shortenizeIfNeeded(endIndex: Int): String {
  require(endIndex >= 0) {
    "endIndex is negative: $endIndex"
  }
  return substring(0, minOf(endIndex, length)) + if (length > endIndex) "..." else ""
}

/**
 * The lambda runs with the component as receiver only while it is visible. A hidden component
 * always yields null.
 */
fun <Comp : JComponent, T> Comp.ifVisibleOrNull(func: Comp.() -> T?): T? {
  return if (isVisible) func() else null
}

@JvmName("ifComponentVisibleOrNull")
fun <Comp : JComponent, T> ifVisibleOrNull(component: Comp, func: Comp.() -> T?): T? = component.ifVisibleOrNull(func)

/**
 * A hidden field clears its value from the model instead of leaving a stale one behind.
 */
fun LabeledComponent<out DockerCliOptionsField>.applyValueOrClearIfHidden(model: DockerDeploymentConfiguration) {
  if (isVisible) {
    component.applyValueTo(model)
  }
  else {
    component.clearValue(model)
  }
}

/**
 * Labeled children are captured once, when this is called. On each settings change, the visible
 * label with the longest text becomes the shared anchor, so every label aligns to its width.
 * Children added later are not included.
 */
fun SettingsEditor<*>.withDynamicAnchorRecompute(): SettingsEditor<*> {
  // Only direct children of the editor's component are scanned, not nested panels.
  val components = component.components.filter { it is LabeledComponent<*> || it is LabeledComponentWithSuffix<*> }
  addSettingsEditorListener {
    components.filter { it.isVisible }.mapNotNull {
      when (it) {
        is LabeledComponent<*> -> it.label
        is LabeledComponentWithSuffix<*> -> it.label
        else -> null
      }
    }.maxByOrNull { it.text.length }?.let { anchor ->
      components.forEach {
        if (it is PanelWithAnchor) {
          it.anchor = anchor
          (it.anchor as JBLabel).anchor = anchor
          it.revalidate()
          it.repaint()
        }
      }
    }
  }
  return this
}

/**
 * Clears any existing status text first. The default link attributes make the text look clickable,
 * and listener handles the click.
 */
fun StatusText.setText(@NlsContexts.StatusText text: String, attrs: SimpleTextAttributes = SimpleTextAttributes.LINK_ATTRIBUTES, listener: ActionListener) {
  clear().appendText(text, attrs, listener)
}

@JvmName("asNlsSafe")
fun nlsSafe(text: String): @NlsSafe String = text

fun String.nlsSafe(): @NlsSafe String = this

@JvmName("stringAsNlsSafe")
fun String.asNlsSafe(): @NlsSafe String = this

/**
 * Runs the builder block on a fresh ColumnBuilder and uses the built columns for a table model
 * that starts with no rows.
 */
fun <T> createTableView(columns: ColumnBuilder<T>.() -> Unit): TableView<T> {
  return TableView(ListTableModel(*ColumnBuilder<T>().also { it.columns() }.build()))
}

fun <C : JComponent> C.nonOpaque(): C = apply { isOpaque = false }

fun <C : JComponent> C.withoutBorder(): C = apply { border = JBUI.Borders.empty() }

/**
 * Selects the first item matching predicate. When nothing matches, the selection is set to null,
 * which clears it.
 */
fun <T> CollectionComboBoxModel<T>.selectBy(predicate: (T) -> Boolean) {
  val keppAddress = toList().firstOrNull(predicate)
  selectedItem = keppAddress
}

@Suppress("SelfReferenceConstructorParameter")
fun JBTextField.bindText(prop: KMutableProperty0<String>, disposable: Disposable) {
  // The property is copied into the field once. After that, data flows only from the field to the
  // property on each edit, and the listener is removed with disposable.
  text = prop.get()
   document.addDocumentListener(disposable, object : DocumentAdapter() {
    override fun textChanged(e: DocumentEvent) {
      prop.set(text)
    }
  })
}

@Suppress("SelfReferenceConstructorParameter")
fun JBPasswordField.bindText(prop: KMutableProperty0<String>, disposable: Disposable) {
  text = prop.get()
  document.addDocumentListener(disposable, object : DocumentAdapter() {
    override fun textChanged(e: DocumentEvent) {
      // The password characters are turned into a String on every change so the property stays
      // current.
      prop.set(String(password))
    }
  })
}

fun <C : AbstractButton> C.withIcon(icon: Icon): C = apply {
  this.icon = icon
}

fun <C : JComponent> C.withBorder(insets: Insets): C = apply {
  // The insets give the line thickness on each side, drawn in the theme's border color, not empty
  // padding.
  border = JBUI.Borders.customLine(JBColor.border(), insets.top, insets.left, insets.bottom, insets.right)
}

fun <C : JComponent> C.withBackground(color: Color): C = apply {
  background = color
}

/**
 * Wraps each server in an item for a combo box inside a command-line style dialog. The dialog
 * writes the chosen server into a Ref that serves as its settings object.
 */
fun showSelectDockerServerDialog(
  project: Project?,
  servers: List<RemoteServer<DockerCloudConfiguration>>,
  title: @NlsContexts.DialogTitle String,
  command: @NlsContexts.Command String,
  okText: @NlsContexts.Button String,
): RemoteServer<DockerCloudConfiguration>? {
  val serverItems = servers.map { server ->
    ServerItem(server)
  }
  val model = DefaultComboBoxModel(serverItems.toTypedArray())
  val selectServer = Ref<RemoteServer<DockerCloudConfiguration>>(null)
  @Suppress("RemoveExplicitTypeArguments")
  val dialog = FragmentedDialog.Commandline<Ref<RemoteServer<DockerCloudConfiguration>>>(project,
                                                                                         title = title,
                                                                                         command = command,
                                                                                         settings = selectServer,
                                                                                         okButtonText = okText) {
    staticComboBox(ComboBox(model), false, DockerUiUtilsShowSelectDockerServerDialogDialogClosure1x1)
  }
  // Yields null when the dialog gives back no result or the Ref was left empty.
  return dialog.showAndGet()?.get()
}
