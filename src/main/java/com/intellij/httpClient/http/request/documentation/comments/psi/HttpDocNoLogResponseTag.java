package com.intellij.httpClient.http.request.documentation.comments.psi;

/**
 * @no-log: the response is not saved to the history.
 */
public interface HttpDocNoLogResponseTag extends HttpDocTag {
}
