// Stand-in for the host platform's EditorEmbeddedComponentManager: shows Swing components as block inlays of an editor.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.EditorCustomElementRenderer;
import com.intellij.openapi.editor.Inlay;
import com.intellij.openapi.editor.ex.EditorEx;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

/**
 * Adds a block inlay whose renderer only reports the component's preferred width, so the component
 * itself is never shown; the resize policy and renderer factory are ignored, unlike the platform,
 * which embeds the component in the editor.
 */
public final class EditorEmbeddedComponentManager {
  private static final EditorEmbeddedComponentManager ourInstance = new EditorEmbeddedComponentManager();

  public static @NotNull EditorEmbeddedComponentManager getInstance() {
    return ourInstance;
  }

  /** Adds the component as a block inlay at the properties' offset; null when the offset is outside the text. */
  public @Nullable Inlay<?> addComponent(@NotNull EditorEx editor, @NotNull JComponent component, @NotNull Properties properties) {
    EditorCustomElementRenderer renderer = inlay -> component.getPreferredSize().width;
    return editor.getInlayModel().addBlockElement(properties.myOffset, properties.myRelatesToPrecedingText, properties.myShowAbove,
                                                  properties.myPriority, renderer);
  }

  public interface RendererFactory {
    @NotNull EditorCustomElementRenderer createRenderer(@NotNull Inlay<?> inlay);
  }

  public static final class ResizePolicy {
    private static final ResizePolicy NONE = new ResizePolicy();

    private ResizePolicy() {
    }

    public static @NotNull ResizePolicy none() {
      return NONE;
    }
  }

  public static class Properties {
    private final ResizePolicy myResizePolicy;
    private final @Nullable RendererFactory myRendererFactory;
    private final boolean myRelatesToPrecedingText;
    private final boolean myShowAbove;
    private final int myPriority;
    private final int myOffset;

    public Properties(@NotNull ResizePolicy resizePolicy, @Nullable RendererFactory rendererFactory, boolean relatesToPrecedingText,
                      boolean showAbove, int priority, int offset) {
      myResizePolicy = resizePolicy;
      myRendererFactory = rendererFactory;
      myRelatesToPrecedingText = relatesToPrecedingText;
      myShowAbove = showAbove;
      myPriority = priority;
      myOffset = offset;
    }
  }
}
