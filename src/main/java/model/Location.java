/*
 * Immutable value type for one location row. Equality covers all three fields, so two rows are
 * equal only when code, name and flag URL all match.
 */
package model;

import java.util.Objects;

/**
 * One row of the location list: a country code ("auto" for the optimal choice), its display name
 * and the URL of its flag (null for "auto").
 */
public final class Location {
    private final String code;
    private final String name;
    private final String flagUrl;

    public Location(String code, String name, String flagUrl) {
        this.code = code;
        this.name = name;
        this.flagUrl = flagUrl;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getFlagUrl() {
        return flagUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Location)) return false;
        Location other = (Location) o;
        // Objects.equals is null-safe, so two "auto" rows with null flag URLs compare equal when
        // their names match.
        return Objects.equals(code, other.code) && Objects.equals(name, other.name) && Objects.equals(flagUrl, other.flagUrl);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields as equals, so equal rows land in the same bucket of a hash
        // set or map.
        return Objects.hash(code, name, flagUrl);
    }
}
