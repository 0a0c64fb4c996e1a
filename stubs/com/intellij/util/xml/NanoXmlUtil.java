// Stand-in for the host platform's NanoXmlUtil: reads XML and reports each element and its attributes to a builder;
// here with the JDK's namespace-aware SAX parser. Reading stops quietly at the first error, as the real one does.
package com.intellij.util.xml;

import org.jetbrains.annotations.NotNull;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.intellij.openapi.vfs.VirtualFile;

import javax.xml.parsers.SAXParserFactory;
import java.io.IOException;
import java.io.InputStream;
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

  /** Reads the file up to its root tag; a file that is no XML gives a header without a root tag. */
  public static @NotNull XmlFileHeader parseHeaderWithException(@NotNull VirtualFile file) throws IOException {
    String[] root = new String[2];
    try (InputStream stream = file.getInputStream()) {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(true);
      factory.newSAXParser().parse(stream, new DefaultHandler() {
        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
          root[0] = localName;
          root[1] = emptyToNull(uri);
          throw new SAXException(ROOT_READ);
        }
      });
    }
    catch (SAXException | javax.xml.parsers.ParserConfigurationException ignored) {
      // stops at the root tag, or at the first error before it
    }
    return new XmlFileHeader(root[0], root[1]);
  }

  private static final String ROOT_READ = "root tag read";

  private static String prefix(String qName) {
    int colon = qName.indexOf(':');
    return colon < 0 ? null : qName.substring(0, colon);
  }

  private static String emptyToNull(String uri) {
    return uri == null || uri.isEmpty() ? null : uri;
  }
}
