package com.intellij.ml.llm.core.actions
