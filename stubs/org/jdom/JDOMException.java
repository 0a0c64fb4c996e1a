// Stand-in for the host platform's JDOM (package org.jdom) JDOMException: XML that can't be read.
package org.jdom;

public class JDOMException extends Exception {
  public JDOMException(String message) {
    super(message);
  }

  public JDOMException(String message, Throwable cause) {
    super(message, cause);
  }
}
