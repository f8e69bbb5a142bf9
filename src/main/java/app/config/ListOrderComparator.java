/*
 * Orders ConfigModels by where their type appears in the given list. A type missing from the list
 * gets index -1 and so sorts before every listed type.
 */
package app.config;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import app.model.ConfigModel;

public final class ListOrderComparator implements Comparator<ConfigModel> {

  /**
   * objects order in this array
   */
  public final List order;

  public ListOrderComparator(ArrayList neededOrder) {
    order = neededOrder;
  }

  @Override
  public int compare(ConfigModel o1, ConfigModel o2) {
    return
        Integer.compare(order.indexOf(o1.getType()), order.indexOf(o2.getType()));
  }
}
