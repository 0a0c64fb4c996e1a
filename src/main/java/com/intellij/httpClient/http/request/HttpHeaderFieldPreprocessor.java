/*
 * Picks one of two shared, stateless preprocessors by header name and lets it write one header of
 * a .http request into a RequestBuilder. The Authorization name match ignores case. Both read the
 * value through the substitutor, so variables are filled in before any encoding. The basic-auth
 * preprocessor falls back to the plain one for any value it does not rewrite.
 */
package com.intellij.httpClient.http.request;

import com.intellij.httpClient.converters.RequestBuilder;
import com.intellij.httpClient.http.request.psi.HttpHeaderField;
import com.intellij.httpClient.http.request.psi.HttpHeaderFieldValue;
import org.jetbrains.annotations.NotNull;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Hands one header of a .http request to a request builder. {@code Authorization: Basic user password}
 * is sent with the name and password joined and Base64-encoded; every other header as written.
 */
public abstract class HttpHeaderFieldPreprocessor {
  private static final String AUTHORIZATION = "Authorization";
  private static final String BASIC = "Basic";

  public abstract <T, R extends RequestBuilder.RequestFormBodyPart> void addHeader(@NotNull RequestBuilder<T, R> builder,
                                                                                   @NotNull HttpHeaderField field,
                                                                                   @NotNull HttpRequestVariableSubstitutor substitutor);

  public static @NotNull HttpHeaderFieldPreprocessor create(@NotNull String fieldName) {
    return AUTHORIZATION.equalsIgnoreCase(fieldName) ? BASIC_AUTHORIZATION : AS_IS;
  }

  private static final HttpHeaderFieldPreprocessor AS_IS = new HttpHeaderFieldPreprocessor() {
    @Override
    public <T, R extends RequestBuilder.RequestFormBodyPart> void addHeader(@NotNull RequestBuilder<T, R> builder,
                                                                            @NotNull HttpHeaderField field,
                                                                            @NotNull HttpRequestVariableSubstitutor substitutor) {
      HttpHeaderFieldValue value = field.getHeaderFieldValue();
      // Header-field options are looked up on the parsed value element; a header without one
      // answers null for every option.
      builder.withHeader(field.getName(), field.getValue(substitutor), option -> value != null ? value.getHeaderFieldOption(option) : null);
    }
  };

  private static final HttpHeaderFieldPreprocessor BASIC_AUTHORIZATION = new HttpHeaderFieldPreprocessor() {
    @Override
    public <T, R extends RequestBuilder.RequestFormBodyPart> void addHeader(@NotNull RequestBuilder<T, R> builder,
                                                                            @NotNull HttpHeaderField field,
                                                                            @NotNull HttpRequestVariableSubstitutor substitutor) {
      String value = field.getValue(substitutor).trim();
      // Splitting on runs of whitespace after trimming: "Basic user pass" gives three parts and
      // "Basic user:pass" gives two, while "Basic dXNlcg==" gives two with no colon and is passed
      // on unchanged.
      String[] parts = value.split("\\s+");
      // "Basic user password" (or "Basic user:password") is encoded; an already encoded value has one part
      if (parts.length >= 2 && BASIC.equalsIgnoreCase(parts[0]) && (parts.length == 3 || parts[1].contains(":"))) {
        // Three parts are joined with a colon, so "Basic user pass" and "Basic user:pass" produce
        // the same credentials text.
        String credentials = parts.length == 3 ? parts[1] + ":" + parts[2] : parts[1];
        // The scheme is always rewritten as "Basic" whatever case was typed; the credentials are
        // encoded from their UTF-8 bytes, and this overload passes no option lookup.
        builder.withHeader(field.getName(), BASIC + " " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
      }
      else {
        AS_IS.addHeader(builder, field, substitutor);
      }
    }
  };
}
