/*
 * Callback contract: getDatas supplies the items and doIt applies one item to a mapper.
 */
package jes.pub.runtime.dao;

import java.util.List;

public interface BatchHandler<Mapper, T> {
  public abstract void doIt(Mapper m, T t);
  public abstract List<T> getDatas();
}
