/*
 * Puts a right-aligned gutter icon on an HTTP file variable when a same-named variable in its
 * value resolves to a JSON property. Clicking the icon navigates to that property through a smart
 * pointer, so the target is found again after PSI changes. The tooltip and the accessible name use
 * the same message.
 */
package com.intellij.httpClient.http.request.codeInsight

import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProviderDescriptor
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.psi.HttpFileVariable
import com.intellij.icons.AllIcons
import com.intellij.json.psi.JsonProperty
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.psi.PsiElement
import com.intellij.refactoring.suggested.createSmartPointer

class HttpClientOverrideLineMarkerProvider : LineMarkerProviderDescriptor() {
  override fun getName(): String = RestClientBundle.message("http.client.file.variable.line.marker.name")
  override fun getLineMarkerInfo(element: PsiElement): LineMarkerInfo<*>? {
    if (element !is HttpFileVariable) return null
    val nameIdentifier = element.nameIdentifier ?: return null
    // A null or empty name gets no marker.
    if (element.name.isNullOrEmpty()) return null
    // A missing value yields an empty list, so the loop is skipped and null is returned.
    val allVars = element.fileVariableValue?.variableList ?: emptyList()
    for (httpVariable in allVars) {
      if (httpVariable.name != element.name) continue
      // Unresolved references are skipped, and so are references to anything other than a JSON
      // property; the first same-named one resolving to a JSON property produces the marker.
      val resolve = httpVariable.resolve() ?: continue
      if (resolve is JsonProperty) {
        // The pointer is dereferenced only on click; if the property is gone by then, `element` is
        // null and the click does nothing.
        val pointer = resolve.createSmartPointer()
        return LineMarkerInfo(nameIdentifier,
                              nameIdentifier.textRange,
                              AllIcons.Gutter.OverridingMethod,
                              { RestClientBundle.message("http.client.file.variable.overrides.env.line.marker.tooltip")},
                              { _, _ -> pointer.element?.navigate(true) },
                              GutterIconRenderer.Alignment.RIGHT,
                              { RestClientBundle.message("http.client.file.variable.overrides.env.line.marker.tooltip") })
      }
    }
    return null
  }
}
