package com.intellij.docker.agent.compose.beans;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The short syntax {@code [source:]target[:mode]}: a source starting with "/", "." or "~" (or a
 * drive letter) is a host path (bind), any other source names a volume, and no source makes an
 * anonymous volume.
 */
public final class ServiceVolumeShortSyntax extends ServiceVolume {
  private final String myText;

  private ServiceVolumeShortSyntax(String text, String type, String source, String target, Boolean readOnly) {
    super(type, source, target, readOnly);
    myText = text;
  }

  @NotNull
  public static ServiceVolumeShortSyntax parse(@NotNull String text) {
    String rest = text;
    String source = null;
    // a Windows drive ("C:\\x" or "C:/x") is part of the source, not a separator
    int start = rest.length() > 2 && Character.isLetter(rest.charAt(0)) && rest.charAt(1) == ':' &&
                (rest.charAt(2) == '\\' || rest.charAt(2) == '/') ? 2 : 0;
    int colon = rest.indexOf(':', start);
    if (colon >= 0) {
      source = rest.substring(0, colon);
      rest = rest.substring(colon + 1);
    }
    String mode = null;
    int modeColon = rest.indexOf(':');
    if (modeColon >= 0) {
      mode = rest.substring(modeColon + 1);
      rest = rest.substring(0, modeColon);
    }
    Boolean readOnly = mode == null ? null : mode.contains(AccessMode.RO.getCode());
    return new ServiceVolumeShortSyntax(text, typeOf(source), source, rest, readOnly);
  }

  private static String typeOf(@Nullable String source) {
    if (source == null || source.isEmpty()) return "volume";
    char first = source.charAt(0);
    if (first == '/' || first == '.' || first == '~' || first == '$' || (source.length() > 1 && source.charAt(1) == ':')) return "bind";
    return "volume";
  }

  @NotNull
  public static ServiceVolumeShortSyntax fromParts(@NotNull String containerPath) {
    return parse(containerPath);
  }

  @NotNull
  public static ServiceVolumeShortSyntax fromParts(@NotNull String hostPath, @NotNull String containerPath) {
    return parse(hostPath + ":" + containerPath);
  }

  @NotNull
  public static ServiceVolumeShortSyntax fromParts(@NotNull String hostPath, @NotNull String containerPath, @NotNull AccessMode accessMode) {
    return parse(hostPath + ":" + containerPath + ":" + accessMode.getCode());
  }

  @Override
  public Object toJson() {
    return myText;
  }
}
