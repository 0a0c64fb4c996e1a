package com.intellij.httpClient.http.request.documentation.comments.psi;

/**
 * @use-os-credentials: the request authenticates as the OS user.
 */
public interface HttpDocUseOsCredentialsTag extends HttpDocTag {
}
