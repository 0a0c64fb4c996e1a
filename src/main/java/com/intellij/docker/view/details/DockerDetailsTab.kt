/*
 * Base class for one tab of a Docker details view, tied to a tab manager and a runtime. The
 * Content that wraps the subclass component is built lazily on first access, on the EDT. It takes
 * its title, closability and focus target from the subclass.
 */
package com.intellij.docker.view.details

import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.ui.content.Content
import com.intellij.util.concurrency.annotations.RequiresEdt
import java.util.function.Supplier
import javax.swing.JComponent

abstract class DockerDetailsTab<R : DockerRuntime>(
  val tabManager: DockerTabManager,
  val runtime: R,
  val preferredPosition: Int? = null,
) : Disposable {

  val project: Project = tabManager.project

  /**
   * Built once, so the title supplier is read only at this point.
   */
  @get:RequiresEdt
  val content: Content by lazy {
    val component = createComponent()

    tabManager.contentManager.factory.createContent(component, title.get(), true)
      .apply {
        isCloseable = isClosable
        preferredFocusableComponent = component
      }
  }

  abstract val title: Supplier<String>

  abstract val withBorder: Boolean

  abstract val isClosable: Boolean

  @RequiresEdt
  protected abstract fun createComponent(): JComponent

  @RequiresEdt
  open fun refreshTab(selected: Boolean) { }

  /**
   * Reading this forces the lazy content to be created if it does not yet exist.
   */
  val isContentSelected get() = tabManager.contentManager.isSelected(content)

  override fun toString(): String {
    return "${this::class.java.simpleName}@${Integer.toHexString(System.identityHashCode(this))}:${runtime.presentableName} {$runtime}"
  }
}
