// Stand-in for the host platform's LafManager: the application's look and feel (Swing's UIManager here), passed to its listeners.
package com.intellij.ide.ui;

public class LafManager {
}
