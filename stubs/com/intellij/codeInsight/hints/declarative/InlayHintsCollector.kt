// Stand-in for the host platform's declarative InlayHintsCollector: what a declarative inlay provider gives for a file.
package com.intellij.codeInsight.hints.declarative

interface InlayHintsCollector
