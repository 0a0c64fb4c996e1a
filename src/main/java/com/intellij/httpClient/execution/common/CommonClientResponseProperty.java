package com.intellij.httpClient.execution.common;

/**
 * A key for an extra value a response carries (e.g. its redirection path), typed by the value.
 */
public interface CommonClientResponseProperty<T> {
}
