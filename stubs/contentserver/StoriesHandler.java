// Part of the content server stand-in (see ContentServer).
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

class StoriesHandler implements HttpHandler {
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        ContentServer.send(exchange, 404, "{}");
    }
}
