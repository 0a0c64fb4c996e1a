package com.intellij.httpClient.http.request

import com.intellij.openapi.actionSystem.DataKey
import com.intellij.ui.HyperlinkLabel
import javax.swing.JComponent

/**
 * Data the HTTP client's editor panels and fixes hand to its actions.
 */
object HttpClientDataKeys {
  /** The examples link of the editor panel, under which the collections popup opens. */
  @JvmField
  val EXAMPLES_TOOLBAR_HYPERLINK_LABEL: DataKey<JComponent> = DataKey.create("HttpClient.ExamplesToolbarHyperlinkLabel")

  @JvmField
  val ADD_REQUEST_TOOLBAR_HYPERLINK_LABEL: DataKey<HyperlinkLabel> = DataKey.create("HttpClient.AddRequestToolbarHyperlinkLabel")

  @JvmField
  val RUN_ALL_TOOLBAR_HYPERLINK_LABEL: DataKey<HyperlinkLabel> = DataKey.create("HttpClient.RunAllToolbarHyperlinkLabel")

  @JvmField
  val CREATE_ENV_FILE_HYPERLINK_LABEL: DataKey<HyperlinkLabel> = DataKey.create("HttpClient.CreateEnvFileHyperlinkLabel")

  @JvmField
  val CONVERT_FROM_HYPERLINK_LABEL: DataKey<HyperlinkLabel> = DataKey.create("HttpClient.ConvertFromHyperlinkLabel")

  /** The name a new environment variable is proposed with. */
  @JvmField
  val ENV_VARIABLE_DEFAULT_NAME: DataKey<String> = DataKey.create("HttpClient.EnvVariableDefaultName")

  /** Told the name of the environment the user created or chose. */
  @JvmField
  val ENV_NAME_CHOSEN_LISTENER: DataKey<(String?) -> Unit> = DataKey.create("HttpClient.EnvNameChosenListener")

  /** Run with the stored default environment instead of asking. */
  @JvmField
  val FORCE_USING_STORED_ENVIRONMENT: DataKey<Boolean> = DataKey.create("HttpClient.ForceUsingStoredEnvironment")
}
