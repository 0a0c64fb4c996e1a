/*
 * Marks a value as carrying a character offset into the processed script text.
 */
package com.intellij.httpClient.http.request.run.rhino.modules

interface Positioned {
  val offset: Int
}
