package com.intellij.swagger.core.ui.utils

import com.intellij.ide.BrowserUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.editor.ScrollType
import com.intellij.openapi.editor.event.CaretEvent
import com.intellij.openapi.editor.event.CaretListener
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileEditor.impl.LoadTextUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.refactoring.suggested.startOffset
import com.intellij.swagger.core.getBundledResource
import com.intellij.swagger.core.index.isIndexingRightNow
import com.intellij.swagger.core.model.api.SwDefinition
import com.intellij.swagger.core.model.api.SwEndpoint
import com.intellij.swagger.core.model.api.SwHttpOperation
import com.intellij.swagger.core.model.api.SwModelElement
import com.intellij.swagger.core.model.api.SwUrl
import com.intellij.swagger.core.model.specification.SwaggerFileHelper
import com.intellij.swagger.core.traverser.SwTreeUtil
import com.intellij.swagger.core.ui.SwaggerEditorWithPreview
import com.intellij.swagger.core.ui.jcefHandler.SwCefResourceRequestHandler
import com.intellij.swagger.core.ui.jcefHandler.SwaggerResourceRequestHandler
import com.intellij.ui.jcef.JBCefBrowser
import com.intellij.ui.jcef.JBCefJSQuery
import java.util.function.BiConsumer
import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.handler.CefLifeSpanHandler
import org.cef.handler.CefLifeSpanHandlerAdapter
import org.cef.handler.CefLoadHandler
import org.cef.handler.CefLoadHandlerAdapter
import org.cef.handler.CefRequestHandler
import org.intellij.lang.annotations.Language

private val LOGGER = Logger.getInstance("SwCommonJsUtils")

private const val EXECUTE_CALLBACK_INJECTION_MARKER = "/*IntelliJ Swagger Statistics*/"
private const val BUTTON_PRESSED_CALLBACK_ARGUMENT_NAME = "buttonType"

/**
 * The first group is greedy, so with more than one '#' it takes everything up to the last one:
 * "Endpoint#get#/a#b" gives method "get#/a" and url "b".
 */
private val ENDPOINT_PATTERN = "Endpoint#(.*)#(.*)".toRegex() // Endpoint#<HTTP method>#<endpoint url>
private val MODEL_PATTERN = "Model#(.*)".toRegex() // Model#<model name>
private const val ENDPOINT_METHOD_GROUP_INDEX: Int = 1
private const val ENDPOINT_URL_GROUP_INDEX: Int = 2
private const val MODEL_NAME_GROUP_INDEX: Int = 1

/**
 * Sets up a listener for changes in the specified editor's caret position
 * and attempts to find and navigate to an associated endpoint or model within the JBCefBrowser.
 *
 * @param jbCefBrowser The browser instance where the endpoint or model will be navigated to.
 * @param editor The text editor to monitor for caret position changes.
 * @param project The current project context.
 * @param scrollToEndpoint The function to execute when scrolling to an API endpoint.
 * @param scrollToModel The function to execute when scrolling to a model definition.
 */
public fun setupNavigationEditorCaretListener(
    jbCefBrowser: JBCefBrowser,
    editor: TextEditor,
    project: Project,
    scrollToEndpoint: BiConsumer<JBCefBrowser, SwEndpoint>,
    scrollToModel: BiConsumer<JBCefBrowser, SwDefinition>
): CaretListener {
    val editedFile = editor.file
    val caretListener = object : CaretListener {
        override fun caretPositionChanged(event: CaretEvent) {
            // The listener only reacts to the primary caret. It skips work while the project is
            // disposed or indexing, and while auto-scroll is off for the editor currently selected
            // for this file.
            if (
                project.isDisposed ||
                project.isIndexingRightNow() ||
                !editedFile.isAutoScrollEnabled(project) ||
                editor.editor.caretModel.primaryCaret != event.caret
            ) {
                return
            }
            // If the event carries no caret, the offset is rebuilt from the new logical position.
            val caretOffset = event.caret?.offset
                ?: editor.editor.logicalPositionToOffset(LogicalPosition(event.newPosition.line, event.newPosition.column))

            val streamlinedSpecificationFile = editedFile.findPsiWithLogging(project) ?: return
            val elementUnderCaret = streamlinedSpecificationFile.findElementAt(caretOffset) ?: return
            if (!elementUnderCaret.isValid) return

            // Only the last of the matched HTTP operation, definition or url parents is used. A
            // caret outside all of them does not scroll the preview.
            val foundTargetSwElement: SwModelElement = SwTreeUtil.getParentsOfTypes(
                elementUnderCaret,
                SwHttpOperation::class.java,
                SwDefinition::class.java,
                SwUrl::class.java
            ).lastOrNull() ?: return

            when (foundTargetSwElement) {
                is SwHttpOperation -> scrollToEndpoint.accept(jbCefBrowser, foundTargetSwElement)
                is SwUrl -> foundTargetSwElement.supportedOperations.firstOrNull()?.let { scrollToEndpoint.accept(jbCefBrowser, it) }
                is SwDefinition -> scrollToModel.accept(jbCefBrowser, foundTargetSwElement)
            }
        }
    }

    // Registering the listener with jbCefBrowser as the parent disposable removes it when the
    // browser is disposed, even if removeEditorCaretListener is never called.
    editor.editor.caretModel.addCaretListener(caretListener, jbCefBrowser)
    return caretListener
}

/**
 * Sets up a JavaScript query for navigating within a text editor based on the specified object coordinates.
 * Locates the corresponding PSI element and scrolls the editor and moves caret to it if found.
 *
 * @param scrollQuery The JavaScript query executor instance.
 * @param editor The text editor to navigate.
 * @param project The current project context.
 * @return A function that handles the navigation request with the given object coordinates.
 */
public fun setupNavigationFromPreviewToEditor(
    scrollQuery: JBCefJSQuery,
    editor: TextEditor,
    project: Project,
): (String) -> JBCefJSQuery.Response? {
    val previewEditorNavigationBridge = { p: String -> previewEditorNavigationBridge(p, editor, project) }
    scrollQuery.addHandler(previewEditorNavigationBridge)
    return previewEditorNavigationBridge
}

/**
 * This handles JS query payloads shaped "Endpoint#<method>#<url>" or "Model#<name>". Any other
 * payload, or one with no matching element, is ignored.
 */
private fun previewEditorNavigationBridge(
    objectCoordinates: String,
    editor: TextEditor,
    project: Project
): Nothing? {
    val editedFile = editor.file
    val streamlinedSpecificationFile = editedFile.findPsiWithLogging(project) ?: return null
    // Endpoint coordinates are tried first. Model lookup runs only when the payload is not a
    // matching endpoint.
    val psiElement = findEndpointPsiElement(objectCoordinates, streamlinedSpecificationFile)
        ?: findModelPsiElement(objectCoordinates, streamlinedSpecificationFile) ?: return null

    // Caret and scroll changes are posted to the UI thread. Auto-scroll is checked again there,
    // because it may have been switched off since the query arrived.
    ApplicationManager.getApplication().invokeLater {
        val currentFile = streamlinedSpecificationFile.virtualFile
        val currentProject = streamlinedSpecificationFile.project

        if (currentFile.isAutoScrollEnabled(currentProject)) {
            editor.editor.caretModel.moveToOffset(psiElement.startOffset)
            editor.editor.scrollingModel.scrollToCaret(ScrollType.MAKE_VISIBLE)
        }
    }

    // The query always returns null, so the page gets no response value.
    return null
}

/**
 * Sets up a CefLoadHandler in JBCefBrowser to execute the specified handler whenever the page loading state changes.
 *
 * @param jsQuery The JavaScript query executor instance.
 * @param jbCefBrowser The browser where the load handler will be set up.
 * @param handler A function that takes JBCefJSQuery and JBCefBrowser, executed on every loading state change.
 */
public fun setupCefLoadHandler(
    jsQuery: JBCefJSQuery,
    jbCefBrowser: JBCefBrowser,
    handler: (JBCefJSQuery, JBCefBrowser) -> Unit
): CefLoadHandlerAdapter {
    val loadHandler = object : CefLoadHandlerAdapter() {
        override fun onLoadingStateChange(browser: CefBrowser?, isLoading: Boolean, canGoBack: Boolean, canGoForward: Boolean) {
            // The handler runs on every loading state change, both when loading starts and when it
            // ends. It must tolerate being called repeatedly.
            handler(jsQuery, jbCefBrowser)
        }
    }
    jbCefBrowser.jbCefClient.addLoadHandler(loadHandler, jbCefBrowser.cefBrowser)
    return loadHandler
}

/**
 * Sets up a request handler chain for serving editor-related resources within a JBCefBrowser.
 *
 * @param jbCefBrowser The browser for which the request handler chain will be set up.
 * @param prioritizedHandlers Handlers in order they will receive resource requests.
 */
public fun setupSwaggerResourcesRequestHandlerChain(
    jbCefBrowser: JBCefBrowser,
    vararg prioritizedHandlers: SwCefResourceRequestHandler,
): CefRequestHandler {
    val requestHandler = SwaggerResourceRequestHandler(prioritizedHandlers.toList())
    jbCefBrowser.jbCefClient.addRequestHandler(requestHandler, jbCefBrowser.cefBrowser)
    return requestHandler
}

/**
 * Registers a life span handler for the given JBCefBrowser that intercepts popup requests
 * and opens the target URL in the system's default browser.
 *
 * @param jbCefBrowser The JBCefBrowser instance for which the handler will be registered.
 */
public fun setupBrowseUrlHandler(jbCefBrowser: JBCefBrowser): CefLifeSpanHandler {
    val lifeSpanHandler = object : CefLifeSpanHandlerAdapter() {
        override fun onBeforePopup(
            browser: CefBrowser,
            frame: CefFrame,
            targetUrl: String,
            targetFrameName: String?
        ): Boolean {
            BrowserUtil.browse(targetUrl)
            // Returning true cancels the popup inside CEF, so the link opens only in the system
            // browser.
            return true
        }
    }
    jbCefBrowser.jbCefClient.addLifeSpanHandler(lifeSpanHandler, jbCefBrowser.cefBrowser)
    return lifeSpanHandler
}

public fun removeJsHandler(jsQuery: JBCefJSQuery, handler: (String) -> JBCefJSQuery.Response?) {
    jsQuery.removeHandler(handler)
}

public fun removeEditorCaretListener(editor: TextEditor, listener: CaretListener) {
    editor.editor.caretModel.removeCaretListener(listener)
}

public fun removeCefLoadHandler(jbCefBrowser: JBCefBrowser, loadHandler: CefLoadHandler) {
    jbCefBrowser.jbCefClient.removeLoadHandler(loadHandler, jbCefBrowser.cefBrowser)
}

public fun removeCefLifeSpanHandler(jbCefBrowser: JBCefBrowser, lifeSpanHandler: CefLifeSpanHandler) {
    jbCefBrowser.jbCefClient.removeLifeSpanHandler(lifeSpanHandler, jbCefBrowser.cefBrowser)
}

public fun removeCefRequestHandler(jbCefBrowser: JBCefBrowser, requestHandler: CefRequestHandler) {
    jbCefBrowser.jbCefClient.removeRequestHandler(requestHandler, jbCefBrowser.cefBrowser)
}

public fun VirtualFile.findPsiWithLogging(project: Project): PsiFile? {
    // The PSI lookup needs a read action. This lets callers use it from the UI thread and from JS
    // query threads.
    val psiFile = runReadAction {
        PsiManager.getInstance(project).findFile(this)
    }
    if (psiFile == null) {
        LOGGER.info("Unable to find PsiFile for VirtualFile opened in SwaggerUI editor. Synced scroll is disabled.")
    }

    return psiFile
}

public fun VirtualFile?.isAutoScrollEnabled(project: Project): Boolean {
    // Returns false for a null file, or when the selected editor for the file is not a
    // SwaggerEditorWithPreview.
    return this?.let { FileEditorManager.getInstance(project).getSelectedEditor(it) as? SwaggerEditorWithPreview }?.myAutoScrollEnabled ?: false
}

public fun executeScriptInBrowser(@Language("JavaScript") script: String, browser: JBCefBrowser) {
    // The current page url and line 0 are only used as the script origin in CEF error reports.
    browser.cefBrowser.executeJavaScript(script, browser.cefBrowser.url, 0)
}

/**
 * A missing resource yields an empty script rather than an exception.
 */
public fun readScriptFromResources(scriptPath: String): String =
    getBundledResource(scriptPath)?.let { LoadTextUtil.loadText(it).toString() } ?: ""

public fun installExecutionStatisticsHandler(
    jsQuery: JBCefJSQuery,
    jbCefBrowser: JBCefBrowser,
    script: String
) {
    // The marker comment in the script is replaced by the query call. A script without the marker
    // runs unchanged and reports no button presses.
    val injectedForQueryCall = jsQuery.inject(BUTTON_PRESSED_CALLBACK_ARGUMENT_NAME)
    // The injected query call takes the pressed button type as its argument
    val statisticsSetup = script.replace(EXECUTE_CALLBACK_INJECTION_MARKER, injectedForQueryCall)
    executeScriptInBrowser(statisticsSetup, jbCefBrowser)
}

private fun findEndpointPsiElement(objectCoordinates: String, streamlinedSpecificationFile: PsiFile): PsiElement? {
    val matchResult: MatchResult = ENDPOINT_PATTERN.matchEntire(objectCoordinates) ?: return null
    if (matchResult.groups.size < 2) return null
    // The method is uppercased before being compared with httpMethod.value, so "get" from the
    // preview finds a GET operation only if that value is stored in uppercase.
    val targetMethod = matchResult.groups[ENDPOINT_METHOD_GROUP_INDEX]?.value?.uppercase() ?: return null
    val targetEndpoint = matchResult.groups[ENDPOINT_URL_GROUP_INDEX]?.value ?: return null

    return runReadAction {
        val currentFile = streamlinedSpecificationFile.virtualFile
        val currentProject = streamlinedSpecificationFile.project

        // The specification model is rebuilt from the PSI on each lookup, inside the read action,
        // so it reflects the current text.
        val genericSwaggerFile =
            SwaggerFileHelper.createSpecificationFile(streamlinedSpecificationFile, currentFile, currentProject, true)
        // The url is matched by suffix, not equality, so coordinates without the server or base
        // prefix still match. The first url ending with it wins: "/pets" also matches
        // "/store/pets" if that url comes first.
        val targetOperation = genericSwaggerFile?.urls
            ?.firstOrNull { it.urlString.endsWith(targetEndpoint) }?.supportedOperations
            ?.firstOrNull { it.httpMethod.value == targetMethod }

        targetOperation?.sourcePsi
    }
}

private fun findModelPsiElement(objectCoordinates: String, streamlinedSpecificationFile: PsiFile): PsiElement? {
    val matchResult = MODEL_PATTERN.matchEntire(objectCoordinates) ?: return null
    if (matchResult.groups.size < 1) return null
    val targetModel = matchResult.groups[MODEL_NAME_GROUP_INDEX]?.value ?: return null
    return runReadAction {
        val currentFile = streamlinedSpecificationFile.virtualFile
        val currentProject = streamlinedSpecificationFile.project

        val genericSwaggerFile =
            SwaggerFileHelper.createSpecificationFile(streamlinedSpecificationFile, currentFile, currentProject, true)
        // Only local definitions are searched, and the first one with an exact name match wins.
        val foundDefinition = genericSwaggerFile?.allLocalObjectDefinitions
            ?.firstOrNull { it.name.value == targetModel }

        foundDefinition?.sourcePsi
    }
}
