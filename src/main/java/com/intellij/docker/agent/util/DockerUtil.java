package com.intellij.docker.agent.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DockerUtil {
  private static final int SHORT_ID_LENGTH = 12;
  private static final String SHA256_PREFIX = "sha256:";

  private DockerUtil() {
  }

  /**
   * Maps each element; elements mapped to null are dropped. A null array gives null.
   */
  @Contract("null, _, _ -> null; !null, _, _ -> !null")
  @SuppressWarnings("unchecked")
  public static <S, T> T @Nullable [] mapArray(S @Nullable [] source, @NotNull Class<? extends T> resultClass, @NotNull Function<? super S, ? extends T> mapper) {
    if (source == null) return null;
    List<T> result = new ArrayList<>(source.length);
    for (S next : source) {
      T mapped = mapper.apply(next);
      if (mapped != null) result.add(mapped);
    }
    return result.toArray((T[])Array.newInstance(resultClass, result.size()));
  }

  /**
   * The first 12 hex digits of an id, as "docker ps" shows it; a "sha256:" prefix is kept.
   */
  @NotNull
  public static String shortedId(@NotNull String id) {
    boolean hasPrefix = id.startsWith(SHA256_PREFIX);
    String hex = hasPrefix ? id.substring(SHA256_PREFIX.length()) : id;
    String shortHex = hex.length() > SHORT_ID_LENGTH ? hex.substring(0, SHORT_ID_LENGTH) : hex;
    return hasPrefix ? SHA256_PREFIX + shortHex : shortHex;
  }

  /**
   * A duration in seconds as the docker CLI shows an age ("About an hour", "3 days"); null for a negative duration.
   */
  @Nullable
  public static String formatDuration(long seconds) {
    if (seconds < 0) return null;
    if (seconds < 1) return "Less than a second";
    if (seconds == 1) return "1 second";
    if (seconds < 60) return seconds + " seconds";
    long minutes = seconds / 60;
    if (minutes == 1) return "About a minute";
    if (minutes < 60) return minutes + " minutes";
    long hours = Math.round(seconds / 3600.0);
    if (hours == 1) return "About an hour";
    if (hours < 48) return hours + " hours";
    if (hours < 24 * 7 * 2) return hours / 24 + " days";
    if (hours < 24 * 30 * 2) return hours / 24 / 7 + " weeks";
    if (hours < 24 * 365 * 2) return hours / 24 / 30 + " months";
    return hours / 24 / 365 + " years";
  }
}
