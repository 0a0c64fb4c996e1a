// Stand-in for the host platform's UrlImpl: a url kept as its scheme, authority, path and the query/fragment tail.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

/**
 * Keeps the four parts as given and joins them into the text; equality and hash go by that joined
 * text alone.
 */
public final class UrlImpl implements Url {
  private final String myScheme;
  private final String myAuthority;
  private final String myPath;
  private final String myParameters;

  public UrlImpl(@Nullable String scheme, @Nullable String authority, @NotNull String path, @Nullable String parameters) {
    myScheme = scheme;
    myAuthority = authority;
    myPath = path;
    myParameters = parameters;
  }

  @Override
  public @Nullable String getScheme() {
    return myScheme;
  }

  @Override
  public @Nullable String getAuthority() {
    return myAuthority;
  }

  @Override
  public @NotNull String getPath() {
    return myPath;
  }

  public @Nullable String getParameters() {
    return myParameters;
  }

  @Override
  public @NotNull String toExternalForm() {
    StringBuilder builder = new StringBuilder();
    if (myScheme != null) builder.append(myScheme).append("://");
    if (myAuthority != null) builder.append(myAuthority);
    builder.append(myPath);
    if (myParameters != null) builder.append(myParameters);
    return builder.toString();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof UrlImpl other && toExternalForm().equals(other.toExternalForm());
  }

  @Override
  public int hashCode() {
    return Objects.hash(toExternalForm());
  }

  @Override
  public String toString() {
    return toExternalForm();
  }
}
