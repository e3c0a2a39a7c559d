// Stand-in backend: what the member tests read of the server's data (the codes a user would
// receive, the members and sessions the jobs leave behind).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** Read access to the server's in-memory data for tests outside the package. */
public final class MemberData {

    private MemberData() {
    }

    /** The rows of a table of the server's data (the live array), or null when it has none. */
    public static JsonArray table(StandInServer server, String name) {
        return server.db.getAsJsonArray(name);
    }

    /** The member a session belongs to, or null. */
    public static JsonObject memberOfSession(StandInServer server, String sessid) {
        return server.memberOfSession(sessid);
    }
}
