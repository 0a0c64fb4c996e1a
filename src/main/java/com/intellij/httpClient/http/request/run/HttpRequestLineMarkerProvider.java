/*
 * Puts a run gutter icon on HTTP requests in the editor, unless the V2 line marker is preferred,
 * in which case it yields nothing. For each PSI element it checks whether the element is the
 * anchor token of a request, then whether the enclosing request can run. It then builds the
 * marker's actions from the request and a list of environment names. When toolbar V2 is on, that
 * list holds the file's selected environment; otherwise it holds all environments the provider
 * finds for the file. DumbAware lets it run while indexes are being built.
 */
package com.intellij.httpClient.http.request.run;

import com.intellij.execution.lineMarker.RunLineMarkerContributor;
import com.intellij.httpClient.http.request.HttpRequestPlaceholderUtil;
import com.intellij.httpClient.http.request.HttpRequestPsiUtils;
import com.intellij.httpClient.http.request.environment.HttpClientEnvironmentsProvider;
import com.intellij.httpClient.http.request.environment.HttpClientSelectedEnvironments;
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironment;
import com.intellij.httpClient.http.request.microservices.endpoints.EmbeddedHttpClientEditor;
import com.intellij.httpClient.http.request.notification.HttpClientNotificationPanelProvider;
import com.intellij.httpClient.http.request.psi.HttpHost;
import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.httpClient.http.request.psi.HttpRequestElementTypes;
import com.intellij.httpClient.http.request.psi.HttpRequestTarget;
import com.intellij.httpClient.http.request.psi.HttpScheme;
import com.intellij.httpClient.http.request.run.v2.HttpRequestRunLineMarkerV2ProviderKt;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpRequestLineMarkerProvider extends RunLineMarkerContributor implements DumbAware {

  @Override
  public @Nullable Info getInfo(@NotNull PsiElement element) {
    // Returning null here keeps this provider and the V2 provider from both drawing markers.
    if (HttpRequestRunLineMarkerV2ProviderKt.isV2RunLineMarkerPreferable()) {
      return null;
    }

    if (isHttpRequestRunElement(element)) {
      HttpRequest httpRequest = PsiTreeUtil.getParentOfType(element, HttpRequest.class);
      if (httpRequest != null) {
        if (!canBeExecuted(httpRequest)) return null;

        Project project = element.getProject();
        PsiFile psiFile = element.getContainingFile();
        HttpRequestEnvironment.clearDefaultIfInvalid(project, psiFile);
        // packNullables turns the single selected environment into a list of zero or one names,
        // dropping null when nothing is selected.
        Collection<String> environments = HttpClientNotificationPanelProvider.isToolbarV2Enabled()
                                          ? ContainerUtil.packNullables(HttpClientSelectedEnvironments.getInstance(project).get(psiFile.getVirtualFile()))
                                          : HttpClientEnvironmentsProvider.INSTANCE.provideEnvironments(psiFile).asListOfNames();
        HttpRequestActionsProvider.HttpRequestActionsProviderStrategy actionsProvider = HttpRequestActionsProvider.getActionsProvider();
        AnAction[] configurationActions = actionsProvider.provideActions(httpRequest, environments).toArray(AnAction.EMPTY_ARRAY);
        // The tooltip is read from the strategy each time it is shown, not fixed when the marker
        // is built.
        return new Info(AllIcons.RunConfigurations.TestState.Run, configurationActions, el -> actionsProvider.getTooltip());
      }
    }

    return null;
  }

  /**
   * Requests inside the embedded editor, or that still contain a placeholder, get no marker.
   */
  public static boolean canBeExecuted(@NotNull HttpRequest request) {
    return !EmbeddedHttpClientEditor.isInEmbeddedHttpClientEditor(request) &&
           !HttpRequestPlaceholderUtil.containsPlaceholder(request);
  }

  @ApiStatus.Internal
  public static boolean isHttpRequestRunElement(@NotNull PsiElement element) {
    // The method token is the anchor when it exists; the branches below pick an anchor only for
    // requests without a method.
    if (HttpRequestPsiUtils.isOfType(element, HttpRequestElementTypes.REQUEST_METHOD)) return true;

    // Despite its name, this holds the element's parent, not a sibling.
    PsiElement sibling = element.getParent();

    // For a request written as a bare URL with no method, a token inside the scheme becomes the
    // anchor.
    if (sibling instanceof HttpScheme) {
      // method is missing
      HttpRequest httpRequest = PsiTreeUtil.getParentOfType(sibling, HttpRequest.class);
      return httpRequest != null && httpRequest.getMethod() == null;
    }
    else if (sibling instanceof HttpHost && sibling.getFirstChild() == element) {
      HttpRequestTarget requestTarget = PsiTreeUtil.getParentOfType(sibling, HttpRequestTarget.class);
      HttpRequest httpRequest = PsiTreeUtil.getParentOfType(requestTarget, HttpRequest.class);
      if (httpRequest != null && httpRequest.getMethod() == null) {
        return requestTarget.getFirstChild() == sibling;
      }
    }

    return false;
  }
}
