/*
 * Fills the builder by letting every registered provider extension add its variables in turn, in
 * extension-list order.
 */
package com.intellij.httpClient.http.request.dynamicVariables

import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariablesCollection.VariableBuilder

internal object HttpClientDynamicVariablesVariablesCollectionClosure1x12 : (VariableBuilder) -> Unit {
  override fun invoke(builder: VariableBuilder) {
    HttpClientDynamicVariables.EP_NAME.extensionList.forEach {
      with(it) { builder.provideDynamicVariables() }
    }
  }
}
