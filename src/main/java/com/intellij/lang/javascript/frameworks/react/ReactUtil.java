package com.intellij.lang.javascript.frameworks.react;

import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Set;

/**
 * The names React gives its component bases and types, and the calls that create a component.
 */
public final class ReactUtil {
  /** The base classes of a class component ({@code class A extends Component}). */
  public static final Set<String> REACT_COMPONENT_NAMES = Set.of("Component", "PureComponent");

  /** The type names, as @types/react declares them, of a value that is a component. */
  public static final List<String> REACT_SINGLE_VARIANT_COMPONENT_NAMES =
    List.of("FunctionComponent", "FC", "StatelessComponent", "SFC", "ComponentClass", "ComponentType", "ExoticComponent",
            "NamedExoticComponent", "ForwardRefExoticComponent", "MemoExoticComponent", "LazyExoticComponent");

  /** The same names qualified by the React namespace ({@code React.FC}). */
  public static final List<String> REACT_SINGLE_VARIANT_COMPONENT_NAMES_WITH_REACT_PREFIX =
    REACT_SINGLE_VARIANT_COMPONENT_NAMES.stream().map(name -> "React." + name).toList();

  /** The functions whose call creates a component class from a spec object. */
  private static final Set<String> CREATE_CLASS_FUNCTIONS = Set.of("createClass", "createReactClass");

  private ReactUtil() {
  }

  /**
   * Whether the expression is a call that creates a component: {@code React.createClass({...})} or {@code createReactClass({...})}.
   */
  public static boolean isReactComponentCall(@Nullable JSExpression expression) {
    if (!(expression instanceof JSCallExpression)) return false;
    JSExpression method = ((JSCallExpression)expression).getMethodExpression();
    return method instanceof JSReferenceExpression &&
           CREATE_CLASS_FUNCTIONS.contains(((JSReferenceExpression)method).getReferenceName());
  }
}
