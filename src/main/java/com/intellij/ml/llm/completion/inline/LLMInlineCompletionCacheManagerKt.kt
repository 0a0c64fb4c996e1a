package com.intellij.ml.llm.completion.inline
