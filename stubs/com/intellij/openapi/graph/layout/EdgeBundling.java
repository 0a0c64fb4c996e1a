// Stand-in for the host graph library's EdgeBundling: whether a layout bundles its edges.
package com.intellij.openapi.graph.layout;

public class EdgeBundling {
  private final BundleDescriptor myDefaultBundleDescriptor;

  public EdgeBundling(boolean bundled) {
    myDefaultBundleDescriptor = new BundleDescriptor(bundled);
  }

  public BundleDescriptor getDefaultBundleDescriptor() {
    return myDefaultBundleDescriptor;
  }

  public static class BundleDescriptor {
    private final boolean myBundled;

    public BundleDescriptor(boolean bundled) {
      myBundled = bundled;
    }

    public boolean isBundled() {
      return myBundled;
    }
  }
}
