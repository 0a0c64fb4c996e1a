// Stand-in for the host platform's component inlays (addComponentInlay): a block inlay that shows a Swing component.
package com.intellij.openapi.editor

import javax.swing.JComponent

/** Adds a block inlay at the offset that shows the component; null when the offset is outside the text. */
fun <T : JComponent> Editor.addComponentInlay(offset: Int,
                                              properties: InlayProperties,
                                              component: T,
                                              alignment: ComponentInlayAlignment? = null): Inlay<ComponentInlayRenderer<T>>? =
  inlayModel.addBlockElement(offset, properties, ComponentInlayRenderer(component, alignment))
