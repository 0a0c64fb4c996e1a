package com.intellij.docker.ui.fragmentedDialog

/**
 * Marks the builders of a fragmented dialog, so a nested block reaches only its own builder.
 */
@DslMarker
annotation class FragmentedDialogDsl
