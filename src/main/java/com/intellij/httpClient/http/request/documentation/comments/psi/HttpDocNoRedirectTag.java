package com.intellij.httpClient.http.request.documentation.comments.psi;

/**
 * @no-redirect: redirects are not followed.
 */
public interface HttpDocNoRedirectTag extends HttpDocTag {
}
