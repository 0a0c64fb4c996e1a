package com.intellij.lang.typescript.tsc.gen
