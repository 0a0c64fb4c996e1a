// Stand-in for the host platform's NoSettings: the settings of an inlay hints provider that has none.
package com.intellij.codeInsight.hints

class NoSettings
