/*
 * Unchecked exception that carries the cancelable SQL record involved, so a handler can read it
 * back through the getter; it sets no message.
 */
package jes.exception;

import jes.pub.entity.JesCancelableSql;

public class SqlCancelledExpction extends RuntimeException {

  private JesCancelableSql jesCancelableSql;
  private static final long serialVersionUID = -1372290408131437472L;
  
  public JesCancelableSql getJesCancelableSql(){
    return this.jesCancelableSql;
  }

  public SqlCancelledExpction(JesCancelableSql jesCancelableSql) {
    this.jesCancelableSql = jesCancelableSql;
  }

}
