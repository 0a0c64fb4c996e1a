// Stand-in for the host platform's WebReference: a reference from text in code to a web URL.
package com.intellij.openapi.paths;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.PsiReferenceBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WebReference extends PsiReferenceBase<PsiElement> {
  private final @Nullable String myUrl;

  public WebReference(@NotNull PsiElement element, @Nullable TextRange textRange, @Nullable String url) {
    super(element, textRange, true);
    myUrl = url;
  }

  /** The URL as given, else the referenced text. */
  public @NotNull String getUrl() {
    return myUrl != null ? myUrl : getValue();
  }

  /** The URL is one an HTTP request can be sent to. */
  public boolean isHttpRequestTarget() {
    String url = getUrl();
    return url.startsWith("http://") || url.startsWith("https://");
  }

  @Override
  public @Nullable PsiElement resolve() {
    return getElement();
  }

  /** Text elements (string literals and other injection hosts) may hold web references. */
  public static boolean isWebReferenceWorthy(@NotNull PsiElement element) {
    return element instanceof PsiLanguageInjectionHost;
  }
}
