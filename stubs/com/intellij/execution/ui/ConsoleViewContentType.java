// Stand-in for the host platform's ConsoleViewContentType: the kinds of console text and their attributes.
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

import java.awt.Color;
import java.awt.Font;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConsoleViewContentType {
  private static final Map<Key, ConsoleViewContentType> ourRegisteredTypes = new ConcurrentHashMap<>();

  public static final com.intellij.openapi.editor.colors.TextAttributesKey ERROR_OUTPUT_KEY =
    com.intellij.openapi.editor.colors.TextAttributesKey.createTextAttributesKey("CONSOLE_ERROR_OUTPUT");

  /**
   * Each type here has fixed colours; the platform types take theirs from the editor colour
   * scheme, so they follow the chosen theme.
   */
  public static final ConsoleViewContentType NORMAL_OUTPUT = new ConsoleViewContentType("NORMAL_OUTPUT", new TextAttributes());
  public static final ConsoleViewContentType ERROR_OUTPUT = new ConsoleViewContentType("ERROR_OUTPUT", new TextAttributes(Color.RED, null, Font.PLAIN));
  public static final ConsoleViewContentType USER_INPUT = new ConsoleViewContentType("USER_INPUT", new TextAttributes(Color.GREEN.darker(), null, Font.PLAIN));
  public static final ConsoleViewContentType SYSTEM_OUTPUT = new ConsoleViewContentType("SYSTEM_OUTPUT", new TextAttributes(Color.GRAY, null, Font.PLAIN));
  public static final ConsoleViewContentType LOG_WARNING_OUTPUT = new ConsoleViewContentType("LOG_WARNING_OUTPUT", new TextAttributes(Color.ORANGE, null, Font.PLAIN));
  public static final ConsoleViewContentType LOG_ERROR_OUTPUT = new ConsoleViewContentType("LOG_ERROR_OUTPUT", new TextAttributes(Color.RED, null, Font.PLAIN));
  public static final ConsoleViewContentType LOG_INFO_OUTPUT = new ConsoleViewContentType("LOG_INFO_OUTPUT", new TextAttributes());
  public static final ConsoleViewContentType LOG_DEBUG_OUTPUT = new ConsoleViewContentType("LOG_DEBUG_OUTPUT", new TextAttributes(Color.GRAY, null, Font.PLAIN));

  static {
    ourRegisteredTypes.put(ProcessOutputTypes.STDOUT, NORMAL_OUTPUT);
    ourRegisteredTypes.put(ProcessOutputTypes.STDERR, ERROR_OUTPUT);
    ourRegisteredTypes.put(ProcessOutputTypes.SYSTEM, SYSTEM_OUTPUT);
  }

  private final String myName;
  private final TextAttributes myTextAttributes;

  public ConsoleViewContentType(@NotNull String name, @NotNull TextAttributes textAttributes) {
    myName = name;
    myTextAttributes = textAttributes;
  }

  public @NotNull TextAttributes getAttributes() {
    return myTextAttributes;
  }

  public static void registerNewConsoleViewType(@NotNull Key key, @NotNull ConsoleViewContentType type) {
    ourRegisteredTypes.put(key, type);
  }

  /** The types registered for process output kinds. */
  public static ConsoleViewContentType @NotNull [] getRegisteredTypes() {
    return new java.util.LinkedHashSet<>(ourRegisteredTypes.values()).toArray(new ConsoleViewContentType[0]);
  }

  public static @NotNull ConsoleViewContentType getConsoleViewType(@NotNull Key processOutputType) {
    ConsoleViewContentType type = ourRegisteredTypes.get(processOutputType);
    return type != null ? type : NORMAL_OUTPUT;
  }

  @Override
  public String toString() {
    return myName;
  }

  /** Registers a content type for an output kind, drawn with the attributes of the key. */
  public static void registerNewConsoleViewType(@NotNull Key key, @NotNull com.intellij.openapi.editor.colors.TextAttributesKey attributesKey) {
    // The attributes are read once, when the type is registered; the platform type keeps the key
    // and looks it up in the current scheme, so a later scheme change reaches it and not this
    // stub's type.
    TextAttributes attributes = com.intellij.openapi.editor.colors.EditorColorsManager.getInstance().getGlobalScheme().getAttributes(attributesKey);
    registerNewConsoleViewType(key, new ConsoleViewContentType(attributesKey.getExternalName(), attributes != null ? attributes : new TextAttributes()));
  }
}
