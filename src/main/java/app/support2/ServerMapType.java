/*
 * Gson type token for a map from a key to server lists.
 */
package app.support2;

import java.util.List;
import java.util.Map;

import app.model.ServerModel;
import com.google.gson.reflect.TypeToken;

public final class ServerMapType extends TypeToken<Map<String, List<ServerModel>>> {

}
