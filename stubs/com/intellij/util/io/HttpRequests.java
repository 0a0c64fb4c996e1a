// Stand-in for the host platform's HttpRequests: a GET request over java.net.URLConnection, tuned and processed by the caller.
package com.intellij.util.io;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.util.Url;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class HttpRequests {
  private HttpRequests() {
  }

  public static @NotNull RequestBuilder request(@NotNull Url url) {
    return new RequestBuilder(url.toExternalForm());
  }

  public static @NotNull RequestBuilder request(@NotNull String url) {
    return new RequestBuilder(url);
  }

  @FunctionalInterface
  public interface ConnectionTuner {
    void tune(@NotNull URLConnection connection) throws IOException;
  }

  @FunctionalInterface
  public interface RequestProcessor<T> {
    T process(@NotNull Request request) throws IOException;
  }

  public interface Request {
    @NotNull URLConnection getConnection() throws IOException;

    @NotNull String readString() throws IOException;

    default @NotNull InputStream getInputStream() throws IOException {
      return getConnection().getInputStream();
    }

    @NotNull File saveToFile(@NotNull File file, @Nullable ProgressIndicator indicator) throws IOException;
  }

  /** Thrown for an HTTP answer other than 2xx. */
  public static final class HttpStatusException extends IOException {
    private final int myStatusCode;

    public HttpStatusException(@NotNull String message, int statusCode, @NotNull String url) {
      super(message + ": " + statusCode + " (" + url + ")");
      myStatusCode = statusCode;
    }

    public int getStatusCode() {
      return myStatusCode;
    }
  }

  public static final class RequestBuilder {
    private String myUrl;
    private ConnectionTuner myTuner;

    private RequestBuilder(@NotNull String url) {
      myUrl = url;
    }

    /** Plain http addresses are asked over https instead. */
    public @NotNull RequestBuilder forceHttps(boolean forceHttps) {
      if (forceHttps && myUrl.startsWith("http:")) myUrl = "https:" + myUrl.substring("http:".length());
      return this;
    }

    /** Requests name the IDE as their user agent. */
    public @NotNull RequestBuilder productNameAsUserAgent() {
      // This stub returns without setting any User-Agent header, unlike the platform's builder,
      // which names the product as the user agent.
      return this;
    }

    /** The whole response text. */
    public @NotNull CharSequence readChars() throws IOException {
      return connect(request -> request.readString());
    }

    /** Saves the response into the file (its folders made as needed). */
    public @NotNull File saveToFile(@NotNull File file, @Nullable ProgressIndicator indicator) throws IOException {
      return connect(request -> request.saveToFile(file, indicator));
    }

    public @NotNull RequestBuilder tuner(@Nullable ConnectionTuner tuner) {
      myTuner = tuner;
      return this;
    }

    public <T> T connect(@NotNull RequestProcessor<T> processor) throws IOException {
      URLConnection connection = new URL(myUrl).openConnection();
      if (myTuner != null) myTuner.tune(connection);
      connection.connect();
      if (connection instanceof HttpURLConnection http) {
        int code = http.getResponseCode();
        if (code < 200 || code >= 300) {
          http.disconnect();
          throw new HttpStatusException("Request failed with status code", code, myUrl);
        }
      }
      try {
        return processor.process(new Request() {
          @Override
          public @NotNull URLConnection getConnection() {
            return connection;
          }

          @Override
          public @NotNull String readString() throws IOException {
            try (InputStream stream = connection.getInputStream()) {
              // This stub always decodes the body as UTF-8, whereas the platform takes the charset
              // from the response's Content-Type when one is given.
              return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
            }
          }

          @Override
          public @NotNull File saveToFile(@NotNull File file, @Nullable ProgressIndicator indicator) throws IOException {
            File parent = file.getParentFile();
            if (parent != null) Files.createDirectories(parent.toPath());
            try (InputStream in = connection.getInputStream(); OutputStream out = Files.newOutputStream(file.toPath())) {
              byte[] buffer = new byte[8192];
              int read;
              while ((read = in.read(buffer)) >= 0) {
                // Only cancellation is checked here; the platform's version also reports download
                // progress to the indicator.
                if (indicator != null) indicator.checkCanceled();
                out.write(buffer, 0, read);
              }
            }
            return file;
          }

          @Override
          public String toString() {
            return myUrl;
          }
        });
      }
      finally {
        if (connection instanceof HttpURLConnection http) http.disconnect();
      }
    }
  }
}
