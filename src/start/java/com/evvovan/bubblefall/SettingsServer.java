package com.evvovan.bubblefall;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the server behind JsonLink: a plain static file server for stubs/ on this machine,
 * at the host and port that JsonLink names. Where settings is set, JsonLink's path answers with it
 * in place of stubs/settings.json.
 */
public class SettingsServer implements AutoCloseable {
  public volatile String settings;
  private final HttpServer server;

  public SettingsServer(Context context) throws IOException {
    URI link = URI.create(context.getString(R.string.JsonLink));
    Path folder = Paths.get("stubs").toAbsolutePath();
    server = HttpServer.create(new InetSocketAddress(link.getHost(), link.getPort()), 0);
    server.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getPath();
      Path file = folder.resolve(path.substring(1)).normalize();
      if (settings != null && path.equals(link.getPath())) {
        send(exchange, 200, settings.getBytes(StandardCharsets.UTF_8));
      } else if (file.startsWith(folder) && Files.isRegularFile(file)) {
        send(exchange, 200, Files.readAllBytes(file));
      } else {
        send(exchange, 404, new byte[0]);
      }
    });
    server.start();
  }

  private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
    exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  @Override public void close() {
    server.stop(0);
  }
}
