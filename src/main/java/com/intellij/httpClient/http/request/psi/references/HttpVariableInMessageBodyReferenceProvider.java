/*
 * Supplies references for variable occurrences inside an HTTP message body. The provider asks
 * HttpRequestPsiUtils for the text ranges of variables in the body text and turns each range into
 * a reference. Names starting with the dynamic sign get a dynamic-variable reference and all
 * others get an ordinary one. Ordinary references resolve through HttpRequestPsiReferencesUtil and
 * may yield several targets, while dynamic ones resolve to one element through
 * HttpRequestPsiReferencesKt.
 */
package com.intellij.httpClient.http.request.psi.references;

import com.intellij.httpClient.http.request.HttpRequestPsiUtils;
import com.intellij.httpClient.http.request.psi.HttpMessageBody;
import com.intellij.httpClient.http.request.psi.HttpRequestElementTypes;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReferenceBase;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.ResolveResult;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpVariableInMessageBodyReferenceProvider extends PsiReferenceProvider {
  @Override
  public PsiReference @NotNull [] getReferencesByElement(@NotNull PsiElement body, @NotNull ProcessingContext context) {
    // Other element kinds get no references, and the cast in the lambda below relies on this
    // check.
    if (body instanceof HttpMessageBody) {
      // The text is read once and shared by every range, so all ranges are offsets within this
      // element, which is what the reference base classes expect.
      String bodyText = body.getText();
      PsiReference[] references =
        ContainerUtil.map2Array(HttpRequestPsiUtils.collectVariablesRangesInMessageBody(bodyText), PsiReference.class,
                                range -> createReference((HttpMessageBody)body, bodyText, range));
      return references;
    }
    return PsiReference.EMPTY_ARRAY;
  }

  @NotNull
  public static PsiReference createReference(@NotNull HttpMessageBody body, @NotNull String bodyText, @NotNull TextRange variableRange) {
    // The plain name range is computed here only to test the prefix; whichever create method is
    // chosen computes its own range again.
    TextRange variableNameRange = HttpRequestPsiUtils.getVariableNameRange(bodyText, variableRange);
    String variableName = variableNameRange.substring(bodyText);
    if (variableName.startsWith(HttpRequestElementTypes.DYNAMIC_SIGN.toString())) {
      // This can still produce an ordinary reference, because the dynamic create falls back when
      // it cannot extract a dynamic name range.
      return HttpDynamicVariableInMessageBodyReference.create(body, bodyText, variableRange);
    }
    return HttpVariableInMessageBodyReference.create(body, bodyText, variableRange);
  }

  /**
   * Poly-variant reference whose range is the name sub-range of the variable, not the whole
   * variable range, so only the name is highlighted and navigable.
   */
  public static final class HttpVariableInMessageBodyReference extends PsiPolyVariantReferenceBase<HttpMessageBody> {
    @NotNull private final String myVariableName;

    @NotNull
    public static PsiReference create(@NotNull HttpMessageBody body, @NotNull String bodyText, @NotNull TextRange variableRange) {
      TextRange variableNameRange = HttpRequestPsiUtils.getVariableNameRange(bodyText, variableRange);
      return new HttpVariableInMessageBodyReference(body, variableNameRange, variableNameRange.substring(bodyText));
    }

    private HttpVariableInMessageBodyReference(@NotNull HttpMessageBody body,
                                               @NotNull TextRange variableNameRange,
                                               @NotNull String variableName) {
      super(body, variableNameRange);
      myVariableName = variableName;
    }

    @Override
    public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
      // The lookup is by name, with the containing file and this body element passed as context
      // for finding candidate declarations.
      ResolveResult[] resolveResults =
        HttpRequestPsiReferencesUtil.getResolveResults(myElement.getProject(), myElement.getContainingFile(), myVariableName, getElement());
      return resolveResults;
    }

    @Override
    public boolean isSoft() {
      // Not soft, so the platform treats a failed resolve as an unresolved reference rather than
      // ignoring it.
      return false;
    }

    @Override
    public @Nullable PsiElement resolve() {
      ResolveResult[] resolveResults = multiResolve(false);
      // With zero or two or more candidates this returns null, so an ambiguous name has no single
      // target here while multiResolve still lists every candidate.
      return resolveResults.length == 1 ? resolveResults[0].getElement() : null;
    }
  }

  /**
   * Single-target reference for names carrying the dynamic sign.
   */
  public static final class HttpDynamicVariableInMessageBodyReference extends PsiReferenceBase<HttpMessageBody> {
    @NotNull private final String myVariableName;

    @NotNull
    public static PsiReference create(@NotNull HttpMessageBody body, @NotNull String bodyText, @NotNull TextRange variableRange) {
      TextRange variableNameRange = HttpRequestPsiUtils.getDynamicVariableNameRange(bodyText, variableRange);
      // A null range means no dynamic name could be extracted, so an ordinary reference is
      // returned and the occurrence still gets a reference.
      if (variableNameRange == null) {
        return HttpVariableInMessageBodyReference.create(body, bodyText, variableRange);
      }

      return new HttpDynamicVariableInMessageBodyReference(body, variableNameRange, variableNameRange.substring(bodyText));
    }

    private HttpDynamicVariableInMessageBodyReference(@NotNull HttpMessageBody body,
                                                      @NotNull TextRange variableNameRange,
                                                      @NotNull String variableName) {
      super(body, variableNameRange);
      myVariableName = variableName;
    }

    @Override
    public boolean isSoft() {
      return false;
    }

    @Override
    public @Nullable PsiElement resolve() {
      // Resolution depends only on the project and the name, not on the file or position of the
      // body.
      return HttpRequestPsiReferencesKt.resolve(myElement.getProject(), myVariableName);
    }
  }

}
