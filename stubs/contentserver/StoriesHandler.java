// Part of the content server stand-in (see ContentServer): the stories API. It answers
// {"home":{"stories":[...]}} with the stories of stubs/data/stories.json ("diets") for the
// request's dietData and language; without a dietData, the home list's stories and story
// categories ("home") for the language. 404 when it has none for them.
package contentserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

class StoriesHandler implements HttpHandler {
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = ContentServer.query(exchange);
        JsonObject data = JsonParser.parseString(ContentServer.data("stories.json")).getAsJsonObject();
        String dietData = query.get("dietData");
        JsonElement diet = dietData == null ? data.get("home") : data.getAsJsonObject("diets").get(dietData);
        JsonElement stories = diet == null ? null : diet.getAsJsonObject().get(String.valueOf(query.get("language")));
        if (stories == null) {
            ContentServer.send(exchange, 404, "{\"error\":\"no stories for this dietData and language\"}");
            return;
        }
        ContentServer.send(exchange, 200, dietData == null ? "{\"home\":" + stories + "}" : ContentServer.home("stories", stories));
    }
}
