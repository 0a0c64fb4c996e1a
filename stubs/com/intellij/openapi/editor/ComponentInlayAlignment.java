// Stand-in for the host platform's ComponentInlayAlignment: how wide a component shown in an inlay is laid out.
package com.intellij.openapi.editor;

public enum ComponentInlayAlignment {
  FIT_CONTENT_WIDTH,
  FIT_VIEWPORT_WIDTH,
  FIT_VIEWPORT_X_SPAN,
  STRETCH_TO_CONTENT_WIDTH,
  INLINE_COMPONENT,
}
