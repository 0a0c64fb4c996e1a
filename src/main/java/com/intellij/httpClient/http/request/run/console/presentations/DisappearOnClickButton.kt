/*
 * Builds a small inline button for an editor inlay that runs its action when clicked and then
 * turns into empty text. After a click, the action runs, and later, on the UI thread, the
 * presentation is switched and the button's disposable is disposed. Consumers obtain that
 * disposable as the parent disposable of the renderer.
 */
package com.intellij.httpClient.http.request.run.console.presentations

import com.intellij.codeInsight.hints.presentation.BiStatePresentation
import com.intellij.codeInsight.hints.presentation.InputHandler
import com.intellij.codeInsight.hints.presentation.PresentationFactory
import com.intellij.codeInsight.hints.presentation.PresentationRenderer
import com.intellij.httpClient.http.request.run.console.HttpClientMessagePrinter
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.editor.EditorCustomElementRenderer
import com.intellij.openapi.editor.Inlay
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.NlsContexts
import java.awt.Graphics
import java.awt.Rectangle

class DisappearOnClickButton(
  presentationFactory: PresentationFactory,
  @NlsContexts.Button
  text: String,
  private val action: () -> Unit
) {

  /**
   * The disposable is created only when getParentDisposable is first called, so a button that is
   * never asked for one creates none.
   */
  private val disposable : Lazy<Disposable> = lazy { Disposer.newDisposable() }

  private val presentation = BiStatePresentation(
    {
      presentationFactory.referenceOnHover(
        presentationFactory.roundWithBackground(
          presentationFactory.smallText(text)
        )
      ) { _, _ ->
        action.invoke()
        invokeLater {
          flip()
          // Checking isInitialized keeps disposal from creating a fresh disposable just to dispose
          // it.
          if (disposable.isInitialized()) {
            Disposer.dispose(disposable.value)
          }
        }
      }
    },
    { presentationFactory.smallText("") },
    true
  )

  /**
   * Ends the hover before switching to the empty-text state.
   */
  private fun flip() {
    presentation.mouseExited()
    presentation.flipState()
  }

  private val renderer = PresentationRenderer(presentation)

  val editorCustomElementRenderer: EditorCustomElementRenderer = object : EditorCustomElementRenderer by renderer,
                                              InputHandler by renderer,
                                              HttpClientMessagePrinter.ParentDisposableProvider {
    // paint is a default method of the Java interface, so it is not delegated automatically
    override fun paint(inlay: Inlay<*>, g: Graphics, targetRegion: Rectangle, textAttributes: TextAttributes) {
      renderer.paint(inlay, g, targetRegion, textAttributes)
    }

    // The first call creates the disposable; every later call returns the same instance, which a
    // click disposes.
    override fun getParentDisposable(): Disposable = disposable.value

    override fun toString(): String = renderer.toString()
  }
}
