package com.intellij.httpClient.http.request.documentation.comments.psi;

/**
 * @no-cookie-jar: cookies are neither sent from nor saved to the cookie jar.
 */
public interface HttpDocNoCookieJarTag extends HttpDocTag {
}
