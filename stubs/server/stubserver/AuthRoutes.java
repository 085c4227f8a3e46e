package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.UUID;

/** Sign-in, registration, password reset and the signed-in user's favourites of the stand-in backend. */
final class AuthRoutes {
    /** Each favourite type as the app names it, and the data's list of that kind. */
    private static final String[][] TYPES = {{"league", "leagues"}, {"team", "teams"}, {"player", "players"}};
    /**
     * Draws the six-digit reset codes of forgot-password.
     */
    private static final SecureRandom CODES = new SecureRandom();

    static void register(StubServer server) {
        // The user with this email, if the password is theirs.
        server.route("POST", "/auth/login", req -> {
            // Email is matched case-insensitively and the password exactly; an unknown email and a
            // wrong password give the same 401.
            JsonObject user = userWith(server, "email", req.bodyString("email"));
            if (user == null || !user.get("password").getAsString().equals(req.bodyString("password"))) {
                throw new StubServer.Refused(401, "Wrong email or password");
            }
            return answer(user);
        });
        // A new user, unless the email is registered already.
        server.route("POST", "/auth/register", req -> {
            // An empty email never counts as registered, since userWith skips empty values; the
            // new user starts with no social links.
            if (userWith(server, "email", req.bodyString("email")) != null) {
                throw new StubServer.Refused(409, "This email is already registered");
            }
            return answer(addUser(server, req.bodyString("name"), req.bodyString("email"), req.bodyString("password"), new JsonObject()));
        });
        // The user this social account belongs to, or a new user for it.
        server.route("POST", "/auth/social", req -> {
            String provider = req.bodyString("provider");
            String token = req.bodyString("token");
            // An empty token is refused before any lookup, so a blank token can't match a stored
            // one.
            if (token.isEmpty()) {
                throw new StubServer.Refused(401, "Sign in failed");
            }
            for (JsonElement element : server.data.getAsJsonArray("users")) {
                JsonObject social = element.getAsJsonObject().getAsJsonObject("social");
                // Only a user whose social object holds this provider with this exact token
                // matches, and the first such user wins.
                if (social.has(provider) && social.get(provider).getAsString().equals(token)) {
                    return answer(element.getAsJsonObject());
                }
            }
            JsonObject social = new JsonObject();
            social.addProperty(provider, token);
            // An unmatched account becomes a new user named after the provider, such as "google
            // user", with empty email and password, so email login and reset can't reach it.
            return answer(addUser(server, provider + " user", "", "", social));
        });
        // A reset code goes only to a registered email; the user keeps it until the reset.
        server.route("POST", "/auth/forgot-password", req -> {
            String email = req.bodyString("email");
            JsonObject user = userWith(server, "email", email);
            if (user == null) {
                throw new StubServer.Refused(404, "No account with this email");
            }
            // %06d pads to six digits, so 4213 becomes "004213"; a second request replaces the
            // earlier code.
            user.addProperty("reset_code", String.format("%06d", CODES.nextInt(1_000_000)));
            JsonObject answer = new JsonObject();
            answer.addProperty("message", "A code was sent to " + email);
            return answer;
        });
        // The code sent to this email sets its new password, once.
        server.route("POST", "/auth/reset-password", req -> {
            JsonObject user = userWith(server, "email", req.bodyString("email"));
            // A user with no pending code, or a different code, gets the same 400 as an unknown
            // email.
            if (user == null || !user.has("reset_code") || !user.get("reset_code").getAsString().equals(req.bodyString("code"))) {
                throw new StubServer.Refused(400, "Wrong code");
            }
            user.addProperty("password", req.bodyString("password"));
            // Dropping the code makes it single-use: a repeat with the same code fails the has
            // check above.
            user.remove("reset_code");
            JsonObject answer = new JsonObject();
            answer.addProperty("message", "Your password was changed");
            return answer;
        });
        // signedIn throws 401 before favourites runs, so a missing or unknown token gets no list.
        server.route("GET", "/user/favourites", req -> favourites(server, signedIn(server, req)));
        // Replaces the user's favourites with the ids sent for each type.
        server.route("POST", "/user/favourites", req -> {
            JsonObject user = signedIn(server, req);
            JsonObject ids = new JsonObject();
            for (String[] type : TYPES) {
                // A type the body omits is stored as an empty array, so a saved entry has all
                // three keys for favourites to read.
                ids.add(type[0], req.body.has(type[0]) ? req.body.get(type[0]) : new JsonArray());
            }
            // Stored under the user's id as a string, replacing any earlier entry whole rather
            // than merging.
            server.data.getAsJsonObject("user_favourites").add(user.get("id").getAsString(), ids);
            return favourites(server, user);
        });
    }

    private static JsonObject userWith(StubServer server, String key, String value) {
        for (JsonElement element : server.data.getAsJsonArray("users")) {
            // The empty check makes an empty value match nobody, which keeps a blank email or a
            // missing token from finding a user; case is ignored for tokens as well as emails.
            if (!value.isEmpty() && element.getAsJsonObject().get(key).getAsString().equalsIgnoreCase(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject signedIn(StubServer server, StubServer.Request req) throws StubServer.Refused {
        // A request without an Authorization header has token "", so it falls to the 401 below.
        JsonObject user = userWith(server, "token", req.token);
        if (user == null) {
            throw new StubServer.Refused(401, "Please sign in");
        }
        return user;
    }

    private static JsonObject addUser(StubServer server, String name, String email, String password, JsonObject social) {
        JsonArray users = server.data.getAsJsonArray("users");
        // The new id is one above the largest existing id: ids 1, 2 and 5 give 6, and an empty
        // list gives 1.
        long id = 0;
        for (JsonElement element : users) {
            id = Math.max(id, element.getAsJsonObject().get("id").getAsLong());
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", id + 1);
        user.addProperty("name", name);
        user.addProperty("email", email);
        user.addProperty("password", password);
        // signedIn later matches this random token against the Authorization header.
        user.addProperty("token", "token-" + UUID.randomUUID());
        user.add("social", social);
        users.add(user);
        return user;
    }

    /** The user as the app gets it: no password. */
    private static JsonObject answer(JsonObject user) {
        // Deep-copied so the removals below leave the stored user intact for later logins.
        JsonObject answer = user.deepCopy();
        answer.remove("password");
        answer.remove("social");
        answer.remove("reset_code");
        return answer;
    }

    /** The user's favourite ids, each with its league, team or player from the data. */
    private static JsonObject favourites(StubServer server, JsonObject user) {
        // Null when the user never saved favourites; then each list comes back empty.
        JsonObject ids = server.data.getAsJsonObject("user_favourites").getAsJsonObject(user.get("id").getAsString());
        JsonObject answer = new JsonObject();
        for (String[] type : TYPES) {
            JsonArray items = new JsonArray();
            for (JsonElement id : ids == null ? new JsonArray() : ids.getAsJsonArray(type[0])) {
                JsonObject item = new JsonObject();
                // The loop doesn't stop at a hit, so if the data held an id twice the last copy
                // would win; an id with no match yields only its id and type.
                for (JsonElement known : server.data.getAsJsonArray(type[1])) {
                    if (known.getAsJsonObject().get("id").getAsLong() == id.getAsLong()) {
                        item = known.getAsJsonObject().deepCopy();
                    }
                }
                // Written after the copy, so id and type come from the saved id and this type,
                // overriding the data's own.
                item.addProperty("id", id.getAsLong());
                item.addProperty("type", type[0]);
                items.add(item);
            }
            // Keyed by the plural list name, as UserFavourites reads leagues, teams and players.
            answer.add(type[1], items);
        }
        return answer;
    }
}
