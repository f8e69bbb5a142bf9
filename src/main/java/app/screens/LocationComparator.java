/*
 * Orders locations by code with String.compareTo, which is case-sensitive, so "DE" sorts before
 * "de".
 */
package app.screens;

import java.util.Comparator;

import model.Location;

public final class LocationComparator implements Comparator {
    @Override
    public final int compare(Object p0, Object p1) {
        Location first = (Location) p0;
        Location second = (Location) p1;
        return first.getCode().compareTo(second.getCode());
    }
}
