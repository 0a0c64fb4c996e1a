// Stand-in for the host platform's AnsiEscapeDecoder: splits text at ANSI SGR escapes and hands on each run with a key for its colours (of the same stream as the text's).
package com.intellij.execution.process;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

import java.awt.Color;
import java.awt.Font;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AnsiEscapeDecoder {
  /**
   * These are fixed RGB values in this stub, while the platform's decoder takes ANSI colours from
   * the console colour scheme, so they follow the editor theme.
   */
  private static final Color[] COLORS = {
    Color.BLACK, new Color(0xCD, 0, 0), new Color(0, 0xCD, 0), new Color(0xCD, 0xCD, 0),
    new Color(0, 0, 0xEE), new Color(0xCD, 0, 0xCD), new Color(0, 0xCD, 0xCD), new Color(0xE5, 0xE5, 0xE5)};
  private static final Color[] BRIGHT_COLORS = {
    new Color(0x7F, 0x7F, 0x7F), Color.RED, Color.GREEN, Color.YELLOW,
    new Color(0x5C, 0x5C, 0xFF), Color.MAGENTA, Color.CYAN, Color.WHITE};
  private static final Map<String, Key> ourKeys = new ConcurrentHashMap<>();

  private Color myForeground;
  private Color myBackground;
  private boolean myBold;
  private boolean myItalic;

  public interface ColoredTextAcceptor {
    void coloredTextAvailable(@NotNull String text, @NotNull Key attributes);
  }

  public void escapeText(@NotNull String text, @NotNull Key outputType, @NotNull ColoredTextAcceptor textAcceptor) {
    int pos = 0;
    StringBuilder chunk = new StringBuilder();
    while (pos < text.length()) {
      char c = text.charAt(pos);
      if (c == '\u001b' && pos + 1 < text.length() && text.charAt(pos + 1) == '[') {
        int end = pos + 2;
        while (end < text.length() && (Character.isDigit(text.charAt(end)) || text.charAt(end) == ';')) end++;
        if (end < text.length()) {
          if (chunk.length() > 0) {
            textAcceptor.coloredTextAvailable(chunk.toString(), currentKey(outputType));
            chunk.setLength(0);
          }
          if (text.charAt(end) == 'm') applySgr(text.substring(pos + 2, end));
          pos = end + 1;
          continue;
        }
      }
      chunk.append(c);
      pos++;
    }
    if (chunk.length() > 0) {
      textAcceptor.coloredTextAvailable(chunk.toString(), currentKey(outputType));
    }
  }

  private void applySgr(String params) {
    String[] codes = params.isEmpty() ? new String[]{"0"} : params.split(";");
    for (int i = 0; i < codes.length; i++) {
      int code = codes[i].isEmpty() ? 0 : Integer.parseInt(codes[i]);
      if (code == 0) { myForeground = null; myBackground = null; myBold = false; myItalic = false; }
      else if (code == 1) myBold = true;
      else if (code == 3) myItalic = true;
      else if (code == 22) myBold = false;
      else if (code == 23) myItalic = false;
      else if (code >= 30 && code <= 37) myForeground = COLORS[code - 30];
      else if (code == 39) myForeground = null;
      else if (code >= 40 && code <= 47) myBackground = COLORS[code - 40];
      else if (code == 49) myBackground = null;
      else if (code >= 90 && code <= 97) myForeground = BRIGHT_COLORS[code - 90];
      else if (code >= 100 && code <= 107) myBackground = BRIGHT_COLORS[code - 100];
      else if ((code == 38 || code == 48) && i + 2 < codes.length && codes[i + 1].equals("2") && i + 4 < codes.length) {
        Color color = new Color(Integer.parseInt(codes[i + 2]), Integer.parseInt(codes[i + 3]), Integer.parseInt(codes[i + 4]));
        if (code == 38) myForeground = color; else myBackground = color;
        i += 4;
      }
      else if ((code == 38 || code == 48) && i + 2 < codes.length && codes[i + 1].equals("5")) {
        int index = Integer.parseInt(codes[i + 2]);
        // Palette indexes 16 to 255 give null (the stream's own colour) in this stub, unlike the
        // platform, which maps the whole 256-colour palette.
        Color color = index < 8 ? COLORS[index] : index < 16 ? BRIGHT_COLORS[index - 8] : null;
        if (code == 38) myForeground = color; else myBackground = color;
        i += 2;
      }
    }
  }

  private Key currentKey(Key outputType) {
    if (myForeground == null && myBackground == null && !myBold && !myItalic) {
      return outputType;
    }
    String name = outputType + ":" + rgb(myForeground) + ":" + rgb(myBackground) + ":" + myBold + ":" + myItalic;
    // A registered console type is made for each new colour and style combination, so the keys
    // persist for the life of the class.
    return ourKeys.computeIfAbsent(name, n -> {
      TextAttributes base = ConsoleViewContentType.getConsoleViewType(outputType).getAttributes();
      TextAttributes attributes = new TextAttributes(
        myForeground != null ? myForeground : base.getForegroundColor(),
        myBackground != null ? myBackground : base.getBackgroundColor(),
        (myBold ? Font.BOLD : 0) | (myItalic ? Font.ITALIC : 0));
      Key key = outputType instanceof ProcessOutputType type ? new ProcessOutputType(n, type.getBaseOutputType()) : new Key(n);
      ConsoleViewContentType.registerNewConsoleViewType(key, new ConsoleViewContentType(n, attributes));
      return key;
    });
  }

  private static String rgb(Color color) {
    return color == null ? "-" : Integer.toHexString(color.getRGB());
  }
}
