// Part of the content server stand-in (see ContentServer): the courses API. It answers
// {"home":{"plans":[...]}} from stubs/data/courses.json: the plans of the app named by the
// "appname" parameter, the general list when there is none, and [] for an app the file does not know.
package contentserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

class CoursesHandler implements HttpHandler {
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String appName = ContentServer.query(exchange).get("appname");
        JsonObject courses = JsonParser.parseString(ContentServer.data("courses.json")).getAsJsonObject();
        JsonElement plans = appName == null || appName.isEmpty() ? courses.get("general") : courses.getAsJsonObject("apps").get(appName);
        if (plans == null) {
            ContentServer.send(exchange, 200, "[]");
            return;
        }
        ContentServer.send(exchange, 200, ContentServer.home("plans", plans));
    }
}
