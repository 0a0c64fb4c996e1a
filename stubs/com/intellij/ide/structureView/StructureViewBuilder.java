// Stand-in for the host platform's StructureViewBuilder: makes a file's structure view (the stand-in has no view window).
package com.intellij.ide.structureView;

public interface StructureViewBuilder {
}
