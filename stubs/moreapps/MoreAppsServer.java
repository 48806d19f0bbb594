/* Stand-in for the more-apps server that the start screen asks, which can't be had here. */
package moreapps;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Serves GET /splash_21/APP_ID from the data file splash_21/APP_ID.json of its folder, on
 * 127.0.0.1 at a free port; 404 for an app id that has no file.
 */
public class MoreAppsServer {

    private final HttpServer mServer;

    private MoreAppsServer(final File folder) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/splash_21/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                File data = new File(folder, "splash_21/" + new File(path).getName() + ".json");
                byte[] body = data.isFile() ? Files.readAllBytes(data.toPath()) : "no list".getBytes("UTF-8");
                exchange.sendResponseHeaders(data.isFile() ? 200 : 404, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        mServer.start();
    }

    /**
     * Starts a server over the data in folder.
     */
    public static MoreAppsServer start(File folder) throws IOException {
        return new MoreAppsServer(folder);
    }

    /**
     * The server's address, ending in "/".
     */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }
}
