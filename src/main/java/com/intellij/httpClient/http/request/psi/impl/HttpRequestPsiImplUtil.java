/*
 * Builds plain strings from the parsed HTTP request tree: method, scheme, host, port, path, full
 * URL, query keys and values, header values and options, file paths, dynamic-variable arguments
 * and escape sequences. Each text value goes through the passed-in substitutor with a filter over
 * child elements before it is joined or decoded. The URL is built in layers: getHttpHost and
 * getHttpPath produce the parts, join glues them with one slash, and addSchemeIfNeeded adds a
 * scheme only when the result has none. The class keeps no mutable state beyond its constant
 * filters.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariableValue;
import com.intellij.httpClient.http.request.lexer.HttpRequestLexerDistributionDetailsService;
import com.intellij.httpClient.http.request.psi.HttpDynamicVariableArg;
import com.intellij.httpClient.http.request.psi.HttpFilePath;
import com.intellij.httpClient.http.request.psi.HttpFileVariableEscapedPart;
import com.intellij.httpClient.http.request.psi.HttpFileVariableName;
import com.intellij.httpClient.http.request.psi.HttpHeaderField;
import com.intellij.httpClient.http.request.psi.HttpHeaderFieldValue;
import com.intellij.httpClient.http.request.psi.HttpHost;
import com.intellij.httpClient.http.request.psi.HttpMethod;
import com.intellij.httpClient.http.request.psi.HttpMultipartField;
import com.intellij.httpClient.http.request.psi.HttpOutputFile;
import com.intellij.httpClient.http.request.psi.HttpOutputFilePath;
import com.intellij.httpClient.http.request.psi.HttpPathAbsolute;
import com.intellij.httpClient.http.request.psi.HttpPort;
import com.intellij.httpClient.http.request.psi.HttpQuery;
import com.intellij.httpClient.http.request.psi.HttpQueryParameter;
import com.intellij.httpClient.http.request.psi.HttpQueryParameterKey;
import com.intellij.httpClient.http.request.psi.HttpQueryParameterValue;
import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.httpClient.http.request.psi.HttpRequestElementTypes;
import com.intellij.httpClient.http.request.psi.HttpRequestMessage;
import com.intellij.httpClient.http.request.psi.HttpRequestMessagesGroup;
import com.intellij.httpClient.http.request.psi.HttpRequestPsiDistributionDetailsService;
import com.intellij.httpClient.http.request.psi.HttpRequestTarget;
import com.intellij.httpClient.http.request.psi.HttpScheme;
import com.intellij.httpClient.http.request.psi.HttpVariableBase;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.io.URLUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HttpRequestPsiImplUtil {

  private static final TokenSet PATH_TOKENS = TokenSet.create(HttpRequestElementTypes.SEGMENT, HttpRequestElementTypes.SEPARATOR);

  /**
   * Checks for null before the TokenSet overload of isOfType, because that overload requires a
   * non-null element.
   */
  private static final Condition<PsiElement> REQUEST_PATH = element ->
    element != null && isOfType(element, PATH_TOKENS);

  private static final Condition<PsiElement> NOT_WHITESPACE = element -> !(element instanceof PsiWhiteSpace);

  private static final String DEFAULT_HTTP_METHOD = "GET";
  private static final String DEFAULT_HTTP_SCHEME = "http";
  public static final String SCHEME_SEPARATOR = "://";

  /**
   * Falls back to GET when the request line has no method element.
   */
  public static @NotNull String getHttpMethod(@NotNull HttpRequest request) {
    final HttpMethod method = request.getMethod();
    return method != null ? method.getText() : DEFAULT_HTTP_METHOD;
  }

  public static @Nullable String getHttpUrl(@NotNull HttpRequest request, @NotNull HttpRequestVariableSubstitutor substitutor) {
    final String host = getHttpHost(request, substitutor);

    final HttpRequestTarget target = request.getRequestTarget();
    if (target == null) {
      return StringUtil.isNotEmpty(host) ? addSchemeIfNeeded(host, null, DEFAULT_HTTP_SCHEME) : null;
    }
    else {
      final String url = join(host, target.getHttpPath(substitutor));
      final String defaultScheme = HttpRequestLexerDistributionDetailsService.getInstance().getDefaultScheme(request.getHttpMethod());
      return StringUtil.isNotEmpty(url) ? addSchemeIfNeeded(url, target, defaultScheme) : null;
    }
  }

  /**
   * If either part is empty, the other is returned as given, so two empty inputs return the path,
   * which may be null. Otherwise exactly one slash separates them: "example.com/" and "/api" give
   * "example.com/api".
   */
  public static @Nullable String join(@Nullable String host, @Nullable String path) {
    if (StringUtil.isEmpty(host)) return path;
    if (StringUtil.isEmpty(path)) return host;

    return StringUtil.trimEnd(host, '/') + '/' + StringUtil.trimLeading(path, '/');
  }

  /**
   * Without a host in the target, the substituted value of the Host header is used instead, or
   * null. With a host, whitespace children are filtered out and a non-empty port is appended, so
   * "localhost" and "8080" give "localhost:8080".
   */
  public static @Nullable @NlsSafe String getHttpHost(@NotNull HttpRequest request, @NotNull HttpRequestVariableSubstitutor substitutor) {
    final HttpRequestTarget target = request.getRequestTarget();
    final HttpHost host = target != null ? target.getHost() : null;

    if (host == null) {
      final HttpHeaderField field = request.getHeaderField("Host");
      return field != null ? field.getValue(substitutor) : null;
    }
    else {
      final String port = target.getPort(substitutor);
      return substitutor.getValue(host, NOT_WHITESPACE) + (StringUtil.isNotEmpty(port) ? ":" + port : "");
    }
  }

  /**
   * An explicit scheme in the request target wins. Otherwise the service's default for the method
   * is used, and that may be null.
   */
  public static @Nullable String getScheme(@NotNull HttpRequest request) {
    final HttpRequestTarget target = request.getRequestTarget();
    if (target != null) {
      final HttpScheme scheme = target.getScheme();
      if (scheme != null) {
        return scheme.getText();
      }
    }
    final String method = request.getHttpMethod();
    return HttpRequestLexerDistributionDetailsService.getInstance().getDefaultScheme(method);
  }

  /**
   * The order is: keep any scheme already in the text (for example one produced by a substituted
   * host), then the target's own scheme, then the default. If all three are absent the URL is
   * returned unchanged.
   */
  private static @NotNull String addSchemeIfNeeded(@NotNull String url, @Nullable HttpRequestTarget target,
                                                   @Nullable String defaultScheme) {
    if (URLUtil.containsScheme(url)) return url;

    final HttpScheme scheme = target != null ? target.getScheme() : null;
    if (scheme != null) {
      return scheme.getText() + SCHEME_SEPARATOR + url;
    }
    else if (defaultScheme != null) {
      return defaultScheme + SCHEME_SEPARATOR + url;
    }
    else return url;
  }

  /**
   * Returns null when the target has no port element, which getHttpHost treats the same as an
   * empty port.
   */
  public static @Nullable @NlsSafe String getPort(@NotNull HttpRequestTarget target, @NotNull HttpRequestVariableSubstitutor substitutor) {
    final HttpPort port = target.getPort();
    return port != null ? substitutor.getValue(port) : null;
  }

  /**
   * Returns "" rather than null when there is no absolute path, so join then yields just the host.
   */
  public static @NotNull String getHttpPath(@NotNull HttpRequestTarget target, @NotNull HttpRequestVariableSubstitutor substitutor) {
    final HttpPathAbsolute absolute = target.getPathAbsolute();
    return absolute != null ? absolute.getHttpPath(substitutor) : "";
  }

  public static @NotNull String getHttpPath(@NotNull HttpPathAbsolute absolute, @NotNull HttpRequestVariableSubstitutor substitutor) {
    // Only path segments and separators are kept; the leading '/' is dropped
    return StringUtil.trimStart(substitutor.getValue(absolute, REQUEST_PATH), "/");
  }

  /**
   * Substitution happens before URL decoding, so percent sequences coming from variable values are
   * decoded too: "a%20b" becomes "a b".
   */
  public static @NotNull String getKey(@NotNull HttpQueryParameter parameter, @NotNull HttpRequestVariableSubstitutor substitutor) {
    final HttpQueryParameterKey key = parameter.getQueryParameterKey();
    return decodeQueryParameter(key, substitutor);
  }

  /**
   * Returns null for a key with no value part, which is different from an empty value.
   */
  public static @Nullable String getValue(@NotNull HttpQueryParameter parameter, @NotNull HttpRequestVariableSubstitutor substitutor) {
    final HttpQueryParameterValue value = parameter.getQueryParameterValue();
    return value != null ? decodeQueryParameter(value, substitutor) : null;
  }

  private static @NotNull String decodeQueryParameter(@NotNull PsiElement element,
                                                      @NotNull HttpRequestVariableSubstitutor substitutor) {
    return URLUtil.decode(substitutor.getValue(element, NOT_WHITESPACE));
  }

  /**
   * Uses the raw header name text, with no substitution applied.
   */
  public static @NotNull String getName(@NotNull HttpHeaderField field) {
    return field.getHeaderFieldName().getText();
  }

  /**
   * Returns "" when the header has a name but no value element.
   */
  public static @NotNull String getValue(@NotNull HttpHeaderField field, @NotNull HttpRequestVariableSubstitutor substitutor) {
    final HttpHeaderFieldValue element = field.getHeaderFieldValue();
    return element != null ? substitutor.getValue(element) : "";
  }

  public static @NotNull String getPresentablePath(@NotNull HttpFilePath filePath) {
    return filePath.getText();
  }

  /**
   * Returns an empty array when the distribution service is unavailable; otherwise the service
   * fills the list.
   */
  public static PsiReference @NotNull [] getReferences(@NotNull HttpFilePath filePath) {
    final List<PsiReference> references = new ArrayList<>();
    final HttpRequestPsiDistributionDetailsService psiDetailsService = HttpRequestPsiDistributionDetailsService.getInstance();
    if (psiDetailsService != null) {
      psiDetailsService.putFileReferences(filePath, references, true);
    }

    return references.toArray(PsiReference.EMPTY_ARRAY);
  }

  /**
   * Returns an empty list when the multipart part has no message group.
   */
  public static @NotNull List<HttpRequestMessage> getRequestMessages(@NotNull HttpMultipartField part) {
    final HttpRequestMessagesGroup group = part.getRequestMessagesGroup();
    return group != null ? group.getRequestMessageList() : ContainerUtil.emptyList();
  }

  public static @Nullable HttpHeaderFieldValue getMultipartFieldDescription(@NotNull HttpMultipartField part) {
    HttpHeaderField description = part.getHeaderField("Content-Disposition");
    return description != null ? description.getHeaderFieldValue() : null;
  }

  /**
   * Scans only FIELD_VALUE children, and needs at least one character after "name=". With
   * optionName "name", the option name="file" has length 11, which is more than 5, and has '=' at
   * index 4; it yields "file" after unquoting. The bare option "name=" is skipped, and
   * "filename=x" does not match.
   */
  public static @Nullable String getHeaderFieldOption(@NotNull HttpHeaderFieldValue value, @NotNull String optionName) {
    for (PsiElement child = value.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (!isOfType(child, HttpRequestElementTypes.FIELD_VALUE)) continue;

      final String option = child.getText().trim();
      if (option.length() > optionName.length() + 1 &&
          option.startsWith(optionName) && option.charAt(optionName.length()) == '=') {
        return StringUtil.unquoteString(option.substring(optionName.length() + 1));
      }
    }
    return null;
  }

  /**
   * Relative paths are resolved against the directory of the original file containing the element.
   * Path resolution drops a trailing separator, so it is re-added: "out/" under "/proj" becomes
   * "/proj/out/".
   */
  public static @NotNull String getPresentablePath(@NotNull HttpOutputFilePath filePath,
                                                   @NotNull HttpRequestVariableSubstitutor substitutor) {
    String subPath = substitutor.getValue(filePath);
    if (FileUtil.isAbsolute(subPath)) {
      return subPath;
    }
    return filePath.getContainingFile().getOriginalFile().getVirtualFile().getParent().toNioPath().resolve(subPath) +
           (subPath.endsWith(File.separator) ? File.separator : "");
  }

  public static PsiReference @NotNull [] getReferences(@NotNull HttpOutputFilePath filePath) {
    final HttpRequestPsiDistributionDetailsService psiDetailsService = HttpRequestPsiDistributionDetailsService.getInstance();
    if (psiDetailsService != null) {
      return psiDetailsService.provideOutputFileReferences(filePath);
    }
    else {
      return PsiReference.EMPTY_ARRAY;
    }
  }

  /**
   * The force marker is recognized only when it is the element's first child.
   */
  public static boolean isForce(@NotNull HttpOutputFile outputRedirectFile) {
    return isOfType(outputRedirectFile.getFirstChild(), HttpRequestElementTypes.FORCE_OUTPUT_FILE_SIGN);
  }

  /**
   * The first child's token type picks the parse. A number that does not fit, such as integer text
   * 3000000000, throws NumberFormatException and becomes null. For strings, one surrounding quote
   * is stripped from each end: "abc" in quotes gives abc. Any other token type gives null.
   */
  public static @Nullable HttpClientDynamicVariableValue.ParameterValue getValue(@NotNull HttpDynamicVariableArg dynamicVariableArg) {
    String text = dynamicVariableArg.getText();
    if (text == null) {
      return null;
    }

    if (isOfType(dynamicVariableArg.getFirstChild(), HttpRequestElementTypes.INTEGER)) {
      try {
        return new HttpClientDynamicVariableValue.ParameterValue.Integer(Integer.parseInt(text));
      }
      catch (NumberFormatException e) {
        return null;
      }
    }
    else if (isOfType(dynamicVariableArg.getFirstChild(), HttpRequestElementTypes.FLOAT)) {
      try {
        return new HttpClientDynamicVariableValue.ParameterValue.Float(Float.parseFloat(text));
      }
      catch (NumberFormatException e) {
        return null;
      }
    }
    else if (isOfType(dynamicVariableArg.getFirstChild(), HttpRequestElementTypes.STRING)) {
      String value = StringUtil.trimEnd(StringUtil.trimStart(text, "\""), "\"");
      return new HttpClientDynamicVariableValue.ParameterValue.Str(value);
    }

    return null;
  }

  public static @Nullable PsiElement getNameElement(@NotNull HttpFileVariableName fileVariableName) {
    return fileVariableName.getFirstChild();
  }

  /**
   * Reads what follows the backslash. The letters n, t and r become control characters. A
   * backslash followed by a literal line break or by another backslash yields that break or that
   * single backslash. The letter u followed by four hex digits yields one char, for example u0041
   * gives "A". Anything else, or text that is blank or does not start with a backslash, gives "".
   */
  public static @NotNull String unescape(@NotNull HttpFileVariableEscapedPart escapedPart) {
    if (!escapedPart.getText().isBlank() && escapedPart.getText().startsWith("\\")) {
      String text = escapedPart.getText().substring(1);
      if ("n".equals(text)) {
        return "\n";
      }
      if ("t".equals(text)) {
        return "\t";
      }
      if ("r".equals(text)) {
        return "\r";
      }
      return switch (text) {
        case "\n", "\r", "\r\n", "\n\r", "\\" -> text;
        default -> {
          if (text.startsWith("u") && text.length() == 5) {
            char escapedChar = (char)Integer.parseInt(text.substring(1), 16);
            yield Character.toString(escapedChar);
          }
          else {
            yield "";
          }
        }
      };
    }
    return "";
  }

  /**
   * Matches only a query made of one key-only parameter whose key has exactly one child, and that
   * child must be a variable. Anything else returns null, so callers can treat the whole query as
   * that one variable.
   */
  public static @Nullable HttpVariableBase getSingleVariable(@NotNull HttpQuery query) {
    List<HttpQueryParameter> parameters = query.getQueryParameterList();
    if (parameters.size() != 1) return null;

    HttpQueryParameter parameter = parameters.get(0);
    if (parameter.getQueryParameterValue() != null) return null;

    if (parameter.getQueryParameterKey().getNextSibling() != null) return null;
    HttpQueryParameterKey key = parameter.getQueryParameterKey();
    PsiElement firstChild = key.getFirstChild();
    if (firstChild == null || firstChild.getNextSibling() != null) return null;

    if (!(firstChild instanceof HttpVariableBase)) return null;

    return (HttpVariableBase)firstChild;
  }

  /**
   * Null elements and elements without an AST node are never of any type.
   */
  public static boolean isOfType(@Nullable PsiElement element, @NotNull IElementType type) {
    if (element == null) return false;
    final ASTNode node = element.getNode();
    return node != null && node.getElementType() == type;
  }

  private static boolean isOfType(@NotNull PsiElement element, @NotNull TokenSet types) {
    final ASTNode node = element.getNode();
    return node != null && types.contains(node.getElementType());
  }

}
