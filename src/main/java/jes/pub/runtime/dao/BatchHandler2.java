/*
 * Callback that receives a mapper instance and runs work with it.
 */
package jes.pub.runtime.dao;

public interface BatchHandler2<Mapper> {
  public abstract void run(Mapper m);
}
