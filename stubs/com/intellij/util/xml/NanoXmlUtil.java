// Stand-in for the host platform's NanoXmlUtil: reads XML and reports each element and its attributes to a builder;
// here with the JDK's namespace-aware SAX parser. Reading stops quietly at the first error, as the real one does.
package com.intellij.util.xml;

import org.jetbrains.annotations.NotNull;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import javax.xml.parsers.SAXParserFactory;
import java.io.Reader;

public final class NanoXmlUtil {
  private NanoXmlUtil() {
  }

  public static void parse(@NotNull Reader reader, @NotNull NanoXmlBuilder builder) {
    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(true);
      factory.newSAXParser().parse(new InputSource(reader), new DefaultHandler() {
        Locator myLocator;

        @Override
        public void setDocumentLocator(Locator locator) {
          myLocator = locator;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
          try {
            builder.startElement(localName, prefix(qName), emptyToNull(uri), null, myLocator == null ? -1 : myLocator.getLineNumber());
            for (int i = 0; i < attributes.getLength(); i++) {
              builder.addAttribute(attributes.getLocalName(i), prefix(attributes.getQName(i)), emptyToNull(attributes.getURI(i)),
                                   attributes.getValue(i), attributes.getType(i));
            }
            builder.elementAttributesProcessed(localName, prefix(qName), emptyToNull(uri));
          }
          catch (SAXException e) {
            throw e;
          }
          catch (Exception e) {
            throw new SAXException(e);
          }
        }
      });
    }
    catch (Exception ignored) {
    }
  }

  private static String prefix(String qName) {
    int colon = qName.indexOf(':');
    return colon < 0 ? null : qName.substring(0, colon);
  }

  private static String emptyToNull(String uri) {
    return uri == null || uri.isEmpty() ? null : uri;
  }
}
