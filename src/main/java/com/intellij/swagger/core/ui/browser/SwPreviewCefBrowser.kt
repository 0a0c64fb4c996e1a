/*
 * Shows an OpenAPI specification as a rendered web page inside an embedded Chromium browser,
 * acting as a file editor for the given file. A preview strategy installs a customization on the
 * text editor and browser, and that customization's preview type picks the page URL built for the
 * file. Every page load and every strategy switch runs as a task on one background queue, so they
 * run in order. Loading clears waiting tasks first, and a change of editor color scheme triggers a
 * fresh load.
 */
package com.intellij.swagger.core.ui.browser

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.colors.EditorColorsListener
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.progress.BackgroundTaskQueue
import com.intellij.openapi.progress.PerformInBackgroundOption
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.swagger.core.SwaggerBundle
import com.intellij.swagger.core.ui.SwPreviewType
import com.intellij.swagger.core.ui.browser.strategy.SwPreviewCustomization
import com.intellij.swagger.core.ui.browser.strategy.SwPreviewProviderStrategy
import com.intellij.swagger.core.ui.rest.prepareUIWebPageUrl
import com.intellij.ui.jcef.JBCefApp
import com.intellij.ui.jcef.JBCefBrowser
import com.intellij.ui.jcef.JBCefClient
import java.beans.PropertyChangeListener
import javax.swing.JComponent

class SwPreviewCefBrowser(
    private val myFile: VirtualFile,
    private val textEditor: TextEditor,
    private val myProject: Project,
    previewProviderStrategy: SwPreviewProviderStrategy,
) : UserDataHolderBase(), FileEditor {

    private val myCefBrowser: JBCefBrowser
    private val myTaskQueue: BackgroundTaskQueue
    /**
     * Set by applyNewStrategy in init before any load can read it, and replaced whenever
     * applyStrategy switches strategy.
     */
    private lateinit var previewCustomization: SwPreviewCustomization
    /**
     * Only dispose sets this, and isValid reports its inverse.
     */
    private var isDisposed = false

    init {
        // One queue serves both loads and strategy switches, so a switch never runs alongside a
        // page load.
        myTaskQueue = BackgroundTaskQueue(myProject, SwaggerBundle.message("ui.preparing.component.task.title", "OpenAPI Preview Editor"))
        val client: JBCefClient = JBCefApp.getInstance().createClient()
            .apply {
                setProperty("JBCefClient.JSQuery.poolSize", 100)
            }
        // Starts on a blank page until the first background load supplies a real URL.
        myCefBrowser = JBCefBrowser.createBuilder()
            .setUrl("about:blank")
            .setClient(client)
            .build()
        // Must come before the first load, because loadHtml reads
        // previewCustomization.previewType.
        applyNewStrategy(previewProviderStrategy)
        loadHtmlInBackground(myFile, PerformInBackgroundOption.ALWAYS_BACKGROUND)
        // The connection is tied to textEditor, so the reload on color scheme changes stops once
        // that editor is disposed.
        ApplicationManager.getApplication().messageBus.connect(textEditor).subscribe(
            EditorColorsManager.TOPIC,
            EditorColorsListener {
                loadHtmlInBackground(myFile, PerformInBackgroundOption.ALWAYS_BACKGROUND)
            }
        )
    }

    fun applyStrategy(strategy: SwPreviewProviderStrategy) {
        // Unlike loadHtmlInBackground this does not clear the queue, so it runs after tasks
        // already queued. The old customization is removed before the new one is installed, and
        // the page then reloads with the new preview type.
        myTaskQueue.run(object : Task.Backgroundable(myProject, SwaggerBundle.message("ui.preparing.component.task.title", "OpenAPI Preview Editor"), true, ALWAYS_BACKGROUND) {
            override fun run(indicator: ProgressIndicator) {
                disposeOldStrategy()
                applyNewStrategy(strategy)
                loadHtml(myFile)
            }
        })
    }

    private fun disposeOldStrategy() {
        previewCustomization.removeFrom(textEditor, myCefBrowser)
    }

    private fun applyNewStrategy(strategy: SwPreviewProviderStrategy) {
        previewCustomization = strategy.installOn(textEditor, myCefBrowser, myFile, myProject)
    }

    /**
     * Valid only after init has installed a strategy.
     */
    fun getSelectedPreviewType(): SwPreviewType = previewCustomization.previewType

    fun loadHtmlInBackground(
        specification: VirtualFile,
        backgroundOption: PerformInBackgroundOption,
        handleSuccess: ()->Unit = {}
    ) {
        // Drops tasks still waiting, so a burst of reload requests leaves only the newest one
        // queued.
        myTaskQueue.clear()
        myTaskQueue.run(object : Task.Backgroundable(myProject, SwaggerBundle.message("ui.preparing.component.task.title", "OpenAPI Preview Editor"), true, backgroundOption) {
            override fun run(indicator: ProgressIndicator) {
                loadHtml(specification)
            }

            // Called only when run finishes without being cancelled or throwing, so handleSuccess
            // is skipped on failure.
            override fun onSuccess() {
                handleSuccess()
            }
        })
    }

    internal fun loadHtml(
        specification: VirtualFile,
    ) {
        // A null URL means nothing is loaded, and the browser keeps showing its current page.
        val webPageUrl: String = prepareUIWebPageUrl(
            specification,
            myProject,
            previewCustomization.previewType,
        ) ?: return
        myCefBrowser.loadURL(webPageUrl)
    }

    @Suppress("unused")
    fun openDevTools() {
        myCefBrowser.openDevtools()
    }

    override fun getComponent(): JComponent {
        return myCefBrowser.component
    }

    override fun getPreferredFocusedComponent(): JComponent {
        return myCefBrowser.component
    }

    override fun getName(): String {
        return "OpenAPI"
    }

    override fun setState(state: FileEditorState) {}

    override fun isModified(): Boolean {
        return false
    }

    override fun isValid(): Boolean {
        return !isDisposed
    }

    override fun addPropertyChangeListener(listener: PropertyChangeListener) {}

    override fun removePropertyChangeListener(listener: PropertyChangeListener) {}

    override fun getFile(): VirtualFile {
        return myFile
    }

    /**
     * The queue is cleared first so no waiting load reaches the browser after it is disposed. The
     * browser is disposed before its client.
     */
    override fun dispose() {
        myTaskQueue.clear()
        Disposer.dispose(myCefBrowser)
        Disposer.dispose(myCefBrowser.jbCefClient)
        isDisposed = true
    }
}
