// Stand-in for the host platform's EditorColorsManager: keeps the colour schemes; there is one plain default scheme.
package com.intellij.openapi.editor.colors;

import java.awt.Color;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EditorColorsManager {
  private static final EditorColorsManager INSTANCE = new EditorColorsManager();

  /** Told when the global scheme changes. */
  public static final com.intellij.util.messages.Topic<EditorColorsListener> TOPIC =
    com.intellij.util.messages.Topic.create("EditorColorsListener", EditorColorsListener.class);

  private final EditorColorsScheme myDefaultScheme = new PlainScheme(EditorColorsScheme.DEFAULT_SCHEME_NAME);

  public static EditorColorsManager getInstance() {
    return INSTANCE;
  }

  public EditorColorsScheme getGlobalScheme() {
    return myDefaultScheme;
  }

  /**
   * Always the default scheme here, while the platform picks the scheme tied to the current UI
   * theme.
   */
  public EditorColorsScheme getSchemeForCurrentUITheme() {
    return myDefaultScheme;
  }

  public EditorColorsScheme getScheme(String schemeName) {
    // Any name but the default gives null here, while the platform also finds its other installed
    // schemes.
    return EditorColorsScheme.DEFAULT_SCHEME_NAME.equals(schemeName) ? myDefaultScheme : null;
  }

  private static final class PlainScheme implements EditorColorsScheme {
    private final String myName;
    private final Map<ColorKey, Color> myColors = new ConcurrentHashMap<>();

    PlainScheme(String name) {
      myName = name;
    }

    @Override
    public String getName() {
      return myName;
    }

    @Override
    public Color getColor(ColorKey key) {
      Color color = myColors.get(key);
      return color != null ? color : key.getDefaultColor();
    }

    @Override
    public void setColor(ColorKey key, Color color) {
      myColors.put(key, color);
    }
  }
}
