// Stand-in for the host platform's formatting Alignment: blocks given the same one line up.
package com.intellij.formatting;

public final class Alignment {
}
