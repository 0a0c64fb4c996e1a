/*
 * Pairs a piece of script text with the offset where it starts.
 */
package com.intellij.httpClient.http.request.run.rhino.modules

data class PositionedString(val value: String, override val offset: Int) : Positioned
