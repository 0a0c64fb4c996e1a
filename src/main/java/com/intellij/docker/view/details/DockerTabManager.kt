/*
 * Keeps an ordered list of detail tabs in step with the contents of a content manager that never
 * allows closing all contents, so the tab at list index i owns the content at index i. addTab puts
 * a tab into the list, at its clamped preferred position if it has one, and inserts its content
 * right after the previous tab's content. The content manager's listener refreshes tabs and
 * disposes removed ones. Both the manager and every added tab are disposed with this object, after
 * which the EDT entry points do nothing.
 */
package com.intellij.docker.view.details

import com.intellij.docker.ui.utils.withoutBorder
import com.intellij.execution.services.ServiceViewUIUtils
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.ui.TabbedPaneWrapper
import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentManager
import com.intellij.ui.content.ContentManagerEvent
import com.intellij.ui.content.ContentManagerListener
import com.intellij.ui.content.impl.ContentManagerImpl
import com.intellij.ui.util.setMinimumWidth
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.containers.ConcurrentList
import com.intellij.util.containers.ContainerUtil

import javax.swing.JComponent

import org.jetbrains.annotations.NonNls

class DockerTabManager(val project: Project) : Disposable {

  private class MyContentManager(project: Project) : ContentManagerImpl(ServiceViewUIUtils.getServicesAlignedTabbedPaneContentUI(), true, project) {
    override fun canCloseAllContents(): Boolean = false
  }

  private val myTabs: ConcurrentList<DockerDetailsTab<*>> = ContainerUtil.createConcurrentList()

  @Volatile
  private var myIsDisposed = false

  val contentManager: ContentManager = MyContentManager(project).apply {
    Disposer.register(this@DockerTabManager, this)
    addContentManagerListener(object : ContentManagerListener {
      override fun selectionChanged(event: ContentManagerEvent) {
        // The listener indexes myTabs by the event's content index, which relies on list and
        // content order matching; a selection change caused by an add refreshes that tab with
        // true.
        if (event.operation == ContentManagerEvent.ContentOperation.add) myTabs[event.index].refreshTab(true)
      }

      override fun contentRemoved(event: ContentManagerEvent) {
        val tab = myTabs[event.index]
        Disposer.dispose(tab)
        // The tab is always disposed, but it leaves myTabs only when its content is closeable.
        if (event.content.isCloseable) myTabs.remove(tab)
      }
    })
  }

  fun getTabs(): List<DockerDetailsTab<*>> = myTabs.toList()

  val component: JComponent
    @RequiresEdt
    get() {
      // If nothing is selected yet, the first tab's content is selected before the component is
      // returned.
      if (contentManager.selectedContent == null) {
        myTabs.firstOrNull()?.let {
          contentManager.setSelectedContent(it.content)
        }
      }
      return contentManager.component
    }

  @RequiresEdt
  fun selectContent(content: Content) {
    contentManager.setSelectedContent(content, true)
  }

  fun withHelpTopicId(@NonNls topicId: String?): DockerTabManager = apply {
    if (topicId != null)
      // A null topic adds no provider; otherwise help lookups on the content manager answer with
      // topicId.
      this.contentManager.addDataProvider(DataProvider { dataId -> if (PlatformCoreDataKeys.HELP_ID.`is`(dataId)) topicId else null })
  }

  @RequiresEdt
  private fun insertTabContent(tab: DockerDetailsTab<*>) {
    if (myIsDisposed) return
    // The position comes from the tab just before this one in myTabs, compared by identity: with
    // [A, B, C] and C being inserted, B's content index 1 gives position 2, while a first tab
    // yields -1 and goes to index 0.
    val position: Int = myTabs.takeWhile { previous: DockerDetailsTab<*> -> tab !== previous }.lastOrNull()?.content?.let {
      contentManager.getIndexOfContent(it)
    } ?: -1
    contentManager.addContent(tab.content, position + 1)
  }

  @RequiresEdt
  fun addTab(tab: DockerDetailsTab<*>) {
    if (myIsDisposed) return
    tab.preferredPosition?.let {
      // An out-of-range preferred position is clamped: with 3 tabs, 10 becomes 3 (append) and -2
      // becomes 0.
      val position = it.toInt().coerceIn(0, myTabs.size)
      myTabs.add(position, tab)
    } ?: myTabs.add(tab)
    insertTabContent(tab)
    (tab.content.component.parent as? TabbedPaneWrapper.TabWrapper)?.let {
      if (!tab.withBorder) it.withoutBorder()
      it.setMinimumWidth(0)
    }
    Disposer.register(this, tab)
  }

  fun findTab(condition: (DockerDetailsTab<*>) -> Boolean): DockerDetailsTab<*>? {
    return myTabs.firstOrNull(condition)
  }

  @RequiresEdt
  fun refreshTabs() {
    if (myIsDisposed) return
    myTabs.forEach {
      it.refreshTab(it.isContentSelected)
    }
  }

  override fun dispose() {
    // The flag turns later addTab, refreshTabs, selectTab and insertTabContent calls into no-ops;
    // the content manager and tabs are disposed through their Disposer registrations with this
    // object as parent.
    myIsDisposed = true
    myTabs.clear()
  }

  @RequiresEdt
  fun selectTab(tabDisplayName: String) {
    if (myIsDisposed) return
    // Compares against the current title text; the first match is selected with focus requested,
    // and a name that matches no tab does nothing.
    myTabs.firstOrNull { it.title.get() == tabDisplayName }?.content?.let { contentManager.setSelectedContent(it, true) }
  }
}
