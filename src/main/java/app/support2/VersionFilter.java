/*
 * Applies version-gated server overrides to a JSON object of server lists keyed by name, and
 * returns the merged JSON as a string. A rule applies when all of its version conditions hold
 * against this build's version, and rules are applied in order, so each rule merges into the
 * result of the earlier ones. Servers are matched by IP: a match gets the override's configs
 * appended, and an unmatched server is added as a new entry.
 */
package app.support2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.model.ServerModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.brividex.android.MainApplication;

public final class VersionFilter {
    public static String applyOverrides(JsonObject appData, JsonArray overrideRules) {
        JsonObject result = appData;
        for (int i = 0; i < overrideRules.size(); i++) {
            JsonObject rule = overrideRules.get(i).getAsJsonObject();
            // Each rule needs a "versions" array of {type, value} conditions and an "overrides"
            // object that has the same shape as appData.
            JsonArray conditions = (JsonArray) rule.get("versions");
            JsonObject overrides = (JsonObject) rule.get("overrides");
            boolean allMatch = true;
            for (int j = 0; j < conditions.size(); j++) {
                JsonObject cond = conditions.get(j).getAsJsonObject();
                String type = cond.get("type").getAsString();
                int value = cond.get("value").getAsInt();
                // version of this build, checked against each condition
                int current = 4416;
                boolean match;
                switch (type) {
                    case "eq" -> match = current == value;
                    case "gt" -> match = current > value;
                    case "lt" -> match = current < value;
                    // A condition with an unknown type is skipped and does not affect whether the
                    // rule applies.
                    default -> {
                        continue;
                    }
                }
                // For example, with current 4416, gt 4000 and lt 5000 both hold, so the rule
                // applies, but adding eq 4400 makes allMatch false. An empty versions array leaves
                // it true, so that rule always applies.
                allMatch &= match;
            }
            if (allMatch) {
                final var mapType = new ServerMapType().getType();
                Map<String, List<ServerModel>> currentData = MainApplication.jsonMapper.fromJson(result, mapType);
                Map<String, List<ServerModel>> overridesData = MainApplication.jsonMapper.fromJson(overrides, mapType);
                for (final var override : overridesData.entrySet()) {
                    var overrideServers = override.getValue();
                    // An override key that is missing from the current data starts an empty list,
                    // so all of its servers are added as new.
                    final var missing = !currentData.containsKey(override.getKey());
                    if (missing)
                        currentData.put(override.getKey(), new ArrayList<>());
                    for (final var overrideServer : overrideServers) {
                        boolean found = false;
                        for (final var existingServer : currentData.get(override.getKey())) {
                            if (existingServer.getIp().equals(overrideServer.getIp())) {
                                existingServer.getConfigs().addAll(overrideServer.getConfigs());
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            // The configs list is copied, so later merges into this server do not
                            // change the override's own list.
                            currentData.get(override.getKey()).add(new ServerModel(overrideServer.getName(), overrideServer.getLocation(), overrideServer.getIp(), new ArrayList<>(overrideServer.getConfigs())));
                        }
                    }
                }
                // Converted back to a JsonObject so that the next matching rule reads the merged
                // data.
                result = MainApplication.jsonMapper.fromJson(MainApplication.jsonMapper.toJson(currentData, mapType), JsonObject.class);
            }
        }
        return result.toString();
    }
}
