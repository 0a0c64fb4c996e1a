/*
 * Builds standalone PSI fragments of the HTTP request language by parsing a small synthetic
 * request in a throwaway in-memory file and then walking down to the wanted node. Each create
 * method wraps the caller's text in a fixed template and passes it to createDummyFile. It takes
 * the first request via getFirstRequest, then descends through the target, host, body or query.
 * The returned element belongs to that dummy file, not to any open document. Every method except
 * createVariableIdentifier asserts each step, and createVariableIdentifier returns null when the
 * parse yields no matching node.
 */
package com.intellij.httpClient.http.request;

import com.intellij.httpClient.http.request.psi.HttpDynamicVariable;
import com.intellij.httpClient.http.request.psi.HttpFilePath;
import com.intellij.httpClient.http.request.psi.HttpHost;
import com.intellij.httpClient.http.request.psi.HttpInputFile;
import com.intellij.httpClient.http.request.psi.HttpQuery;
import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.httpClient.http.request.psi.HttpRequestBody;
import com.intellij.httpClient.http.request.psi.HttpRequestElementTypes;
import com.intellij.httpClient.http.request.psi.HttpRequestMessage;
import com.intellij.httpClient.http.request.psi.HttpRequestMessagesGroup;
import com.intellij.httpClient.http.request.psi.HttpRequestTarget;
import com.intellij.httpClient.http.request.psi.HttpVariable;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.httpClient.http.request.HttpRequestPsiUtils.getFirstRequest;
import static com.intellij.httpClient.http.request.HttpRequestPsiUtils.getNextSiblingByType;

public final class HttpRequestPsiFactory {

  private HttpRequestPsiFactory() {
  }

  public static @Nullable PsiElement createVariableIdentifier(@NotNull Project project, @NotNull String name) {
    HttpRequestPsiFile newFile = createDummyFile(project, "http://{{" + name + "}}");
    HttpRequest newRequest = getFirstRequest(newFile);
    HttpRequestTarget httpRequestTarget = newRequest != null ? newRequest.getRequestTarget() : null;
    PsiElement variableNameElement = null;
    HttpHost host = httpRequestTarget != null ? httpRequestTarget.getHost() : null;
    if (host != null) {
      // A non-strict search checks the host's first child itself before its siblings, so a
      // variable at the very start of the host is found.
      PsiElement variable = getNextSiblingByType(host.getFirstChild(), HttpRequestElementTypes.VARIABLE, false);
      if (variable instanceof HttpVariable) {
        // Only the name identifier token is returned, not the surrounding {{...}} variable
        // element.
        variableNameElement = ((HttpVariable)variable).getNameIdentifier();
      }
    }
    return variableNameElement;
  }

  public static @NotNull HttpRequestTarget createHttpRequestTarget(@NotNull Project project,
                                                                   @NotNull String newHttpRequestTargetText) {
    // The text is parsed as a whole request file, so it must start with something the parser reads
    // as a request with a target, or the assertions below fail.
    HttpRequestPsiFile newFile = createDummyFile(project, newHttpRequestTargetText);
    HttpRequest newRequest = getFirstRequest(newFile);
    assert newRequest != null;
    HttpRequestTarget httpRequestTarget = newRequest.getRequestTarget();
    assert httpRequestTarget != null;
    return httpRequestTarget;
  }

  public static @NotNull HttpFilePath createFilePath(@NotNull Project project, @NotNull String newPath) {
    // The fixed host and the blank line push "< path" into the body, where it parses as an
    // input-file message; the host only exists to make the request valid.
    HttpRequestPsiFile newFile = createDummyFile(project, "http://127.0.0.1\n\n< " + newPath);
    HttpRequest newRequest = getFirstRequest(newFile);
    assert newRequest != null;
    HttpRequestBody requestBody = newRequest.getRequestBody();
    assert requestBody instanceof HttpRequestMessagesGroup;
    List<HttpRequestMessage> contents = ((HttpRequestMessagesGroup)requestBody).getRequestMessageList();
    // Only the first body message is examined; it must be the input file built from the template.
    assert contents.get(0) instanceof HttpInputFile;
    HttpFilePath httpFilePath = ((HttpInputFile)contents.get(0)).getFilePath();
    assert httpFilePath != null;
    return httpFilePath;
  }

  public static @NotNull HttpDynamicVariable createDynamicVariable(@NotNull Project project, @NotNull String expr) {
    // The "$" prefix makes the placeholder dynamic, e.g. expr "uuid" is parsed from "GET
    // {{$uuid}}", where the placeholder sits in the host position.
    HttpRequestPsiFile newFile = createDummyFile(project, "GET {{$" + expr + "}}");
    HttpRequest newRequest = getFirstRequest(newFile);
    assert newRequest != null;
    HttpRequestTarget httpRequestTarget = newRequest.getRequestTarget();
    assert httpRequestTarget != null;
    HttpHost httpHost = httpRequestTarget.getHost();
    assert httpHost != null;
    List<HttpDynamicVariable> dynamicVariables = httpHost.getDynamicVariableList();
    // The template contains exactly one placeholder, so the host must yield exactly one dynamic
    // variable.
    assert dynamicVariables.size() == 1;
    return dynamicVariables.get(0);
  }

  public static @NotNull HttpQuery createHttpQuery(@NotNull Project project, @NotNull String query) {
    // The query is appended after a fixed host and path, e.g. "a=1" is parsed from "GET
    // localhost/path?a=1".
    HttpRequestPsiFile newFile = createDummyFile(project, "GET localhost/path?" + query);
    HttpRequest newRequest = getFirstRequest(newFile);
    assert newRequest != null;
    HttpRequestTarget httpRequestTarget = newRequest.getRequestTarget();
    assert httpRequestTarget != null;
    HttpQuery httpQuery = httpRequestTarget.getQuery();
    assert httpQuery != null;
    return httpQuery;
  }

  public static @NotNull HttpRequestPsiFile createDummyFile(@NotNull Project project, @NotNull String text) {
    HttpRequestFileType fileType = HttpRequestFileType.INSTANCE;
    String dummyFileName = "DUMMY__." + fileType.getDefaultExtension();
    // The current time serves as the modification stamp, and the false flag turns off PSI event
    // delivery for this non-physical file.
    PsiFile psiFile =
      PsiFileFactory.getInstance(project).createFileFromText(dummyFileName, fileType, text, System.currentTimeMillis(), false);
    // The HTTP request file type must produce an HttpRequestPsiFile, otherwise the cast below
    // would be invalid.
    assert psiFile instanceof HttpRequestPsiFile;
    return (HttpRequestPsiFile)psiFile;
  }
}
