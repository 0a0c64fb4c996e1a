// Stand-in for the host platform's InlayProvider: a console filter result item that shows an inlay in the console.
package com.intellij.execution.impl;

public interface InlayProvider {
}
