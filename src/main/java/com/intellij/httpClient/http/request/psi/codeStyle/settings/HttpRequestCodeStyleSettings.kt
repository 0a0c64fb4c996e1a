package com.intellij.httpClient.http.request.psi.codeStyle.settings

import com.intellij.psi.codeStyle.CodeStyleSettings
import com.intellij.psi.codeStyle.CustomCodeStyleSettings

/**
 * The code style settings of .http files beyond the common ones, kept in the code style settings.
 */
class HttpRequestCodeStyleSettings(container: CodeStyleSettings) : CustomCodeStyleSettings("HttpRequestCodeStyleSettings", container)
