// Stand-in for the host platform's EndUserAgreement: user agreement documents and which of their versions the user accepted (kept in Prefs).
package com.intellij.ide.gdpr;

import com.intellij.ide.Prefs;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class EndUserAgreement {
  private EndUserAgreement() {
  }

  public static void setAccepted(@NotNull Document document) {
    Prefs.put("JetBrains.privacy_policy." + document.getName() + "_accepted_version", document.getVersion().toString());
  }

  /**
   * The document kept in the given file, or null when there is no such file.
   */
  public static @Nullable Document loadContent(@NotNull String docName, @NotNull Path file) {
    try {
      return Files.isRegularFile(file) ? new Document(docName, Files.readString(file, StandardCharsets.UTF_8)) : null;
    }
    catch (IOException e) {
      return null;
    }
  }

  /**
   * An agreement text; its version is written in its first line, e.g. {@code <!-- 2.1 -->}.
   */
  public static final class Document {
    private static final Pattern VERSION = Pattern.compile("(\\d+\\.\\d+)");

    private final String myName;
    private final String myText;
    private final Version myVersion;

    public Document(@NotNull String name, @NotNull String text) {
      myName = name;
      myText = text;
      String firstLine = text.lines().findFirst().orElse("");
      Matcher matcher = VERSION.matcher(firstLine);
      myVersion = matcher.find() ? Version.fromString(matcher.group(1)) : Version.UNKNOWN;
    }

    public @NotNull String getName() {
      return myName;
    }

    public @NotNull String getText() {
      return myText;
    }

    public @NotNull Version getVersion() {
      return myVersion;
    }
  }
}
