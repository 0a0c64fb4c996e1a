/*
 * A form body that is both a request body and a parameter list, so code that reads query
 * parameters can read its key=value lines the same way.
 */
package com.intellij.httpClient.http.request.psi;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** An application/x-www-form-urlencoded body written as key=value lines. */
public interface HttpFormUrlencodedBody extends HttpRequestBody, HttpParametersList {
  /**
   * The items are HttpQueryParameter, the query's own type, because the element-type factory
   * builds FORM_URLENCODED_PARAMETER nodes as HttpQueryParameterImpl.
   */
  @NotNull List<HttpQueryParameter> getFormUrlencodedParameterList();
}
