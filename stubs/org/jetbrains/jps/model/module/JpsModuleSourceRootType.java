// Stand-in for the host build model's JpsModuleSourceRootType: a kind of source root of a module.
package org.jetbrains.jps.model.module;

public abstract class JpsModuleSourceRootType<P> {
}
