package com.intellij.ml.llm.core.grazieAPI
