package com.intellij.httpClient.execution;

import com.intellij.openapi.util.JDOMUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a request file of the legacy REST client: XML whose root tag is RestClientRequest, holding
 * the request's fields as the host's XmlSerializer writes them, one {@code <option name value>} a
 * field, and name/value pairs as {@code <list>} of {@code <KeyValuePair>} beans.
 */
public final class RestClientSerializer {
  private static final String ROOT_TAG = "RestClientRequest";
  private static final String OPTION = "option";
  private static final String NAME = "name";
  private static final String VALUE = "value";

  private RestClientSerializer() {
  }

  public static @NotNull RestClientRequest loadFromFile(@NotNull VirtualFile file) throws RestClientSerializationException {
    Element root;
    try (InputStream stream = file.getInputStream()) {
      root = JDOMUtil.load(stream);
    }
    catch (IOException | JDOMException e) {
      throw new RestClientSerializationException(RestClientBundle.message("rest.client.ui.xml.file.cannot.be.read", e.getMessage()));
    }
    if (!ROOT_TAG.equals(root.getName())) {
      throw new RestClientSerializationException(RestClientBundle.message("rest.client.ui.xml.file.is.not.request", root.getName()));
    }

    // Fields the file does not name keep the defaults of a new request; unknown names are skipped.
    RestClientRequest request = new RestClientRequest();
    for (Element option : root.getChildren(OPTION)) {
      String value = option.getAttributeValue(VALUE);
      switch (StringUtil.notNullize(option.getAttributeValue(NAME))) {
        case "httpMethod" -> request.httpMethod = value;
        case "url" -> request.url = StringUtil.notNullize(value);
        case "parametersEnabled" -> request.parametersEnabled = Boolean.parseBoolean(value);
        case "parameters" -> request.parameters.addAll(readPairs(option));
        case "headers" -> request.headers.addAll(readPairs(option));
        case "haveTextToSend" -> request.haveTextToSend = Boolean.parseBoolean(value);
        case "textToSend" -> request.textToSend = value;
        case "haveFileToSend" -> request.haveFileToSend = Boolean.parseBoolean(value);
        case "filesToSend" -> request.filesToSend = value;
        default -> {
        }
      }
    }
    return request;
  }

  private static @NotNull List<RestClientRequest.KeyValuePair> readPairs(@NotNull Element option) {
    List<RestClientRequest.KeyValuePair> pairs = new ArrayList<>();
    Element list = option.getChild("list");
    if (list == null) return pairs;
    for (Element pair : list.getChildren()) {
      String key = null;
      String value = null;
      for (Element field : pair.getChildren(OPTION)) {
        if ("key".equals(field.getAttributeValue(NAME))) key = field.getAttributeValue(VALUE);
        if (VALUE.equals(field.getAttributeValue(NAME))) value = field.getAttributeValue(VALUE);
      }
      // A pair without a name has nothing to become a header or parameter of.
      if (StringUtil.isNotEmpty(key)) pairs.add(new RestClientRequest.KeyValuePair(key, value));
    }
    return pairs;
  }

  public static class RestClientSerializationException extends Exception {
    public RestClientSerializationException(@NotNull @Nls String message) {
      super(message);
    }
  }
}
