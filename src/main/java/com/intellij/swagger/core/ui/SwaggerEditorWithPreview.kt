/*
 * Pairs a text editor with a browser-based preview shown side by side, and lets callers read and
 * change which renderer the preview uses. The preview passed in must be an SwPreviewCefBrowser,
 * because the constructor casts it. Switching the renderer is handed to the browser as a provider
 * strategy. The right-hand toolbar is built from four actions looked up by id.
 */
package com.intellij.swagger.core.ui

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileEditor.TextEditorWithPreview
import com.intellij.swagger.core.ui.browser.SwPreviewCefBrowser
import com.intellij.swagger.core.ui.browser.strategy.RedocProviderStrategy
import com.intellij.swagger.core.ui.browser.strategy.SwaggerUiProviderStrategy

class SwaggerEditorWithPreview(
  textEditor: TextEditor,
  preview: FileEditor
) : TextEditorWithPreview(textEditor, preview, "OpenAPI Preview Editor", Layout.SHOW_EDITOR_AND_PREVIEW) {

  /**
   * myPreview is the preview held by TextEditorWithPreview; if it is any other FileEditor, this
   * cast throws while the object is being built.
   */
  val myJcefPreview: SwPreviewCefBrowser = myPreview as SwPreviewCefBrowser
  var myAutoScrollEnabled = true

  fun getSelectedPreviewType(): SwPreviewType {
    return myJcefPreview.getSelectedPreviewType()
  }

  fun switchPreviewType(previewType: SwPreviewType) {
    // Only SWAGGER_UI and REDOC map to a strategy; any other type, such as ASYNCAPI, returns
    // without touching the preview.
    when (previewType) {
      SwPreviewType.SWAGGER_UI -> myJcefPreview.applyStrategy(SwaggerUiProviderStrategy)
      SwPreviewType.REDOC -> myJcefPreview.applyStrategy(RedocProviderStrategy)
      else -> {
        return
      }
    }
  }

  override fun isShowFloatingToolbar(): Boolean {
    return true
  }

  override fun createRightToolbarActionGroup(): ActionGroup {
    val actionManager = ActionManager.getInstance()
    // listOfNotNull drops any id that has no registered action, so the toolbar shows the rest
    // instead of failing.
    return DefaultActionGroup(
      listOfNotNull(
        actionManager.getAction("SwEditorOpenDevToolsAction"),
        actionManager.getAction("SwEditorReloadPageAction"),
        actionManager.getAction("SwEditorAutoScrollPreviewToggleAction"),
        actionManager.getAction("SwDynamicSwitchPreviewProviderAction"),
      )
    )
  }
}
