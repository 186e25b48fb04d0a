package app.device.model;

import io.realm.RealmObject;
import io.realm.j2_2;
import io.realm.internal.RealmObjectProxy;

public class SyncRevision extends RealmObject implements
    j2_2
{

  /**
   * Boxed type, so an unset revision reads as null rather than zero.
   */
  private Long revision;

  public SyncRevision() {
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy)this).realm$injectObjectContext();
    }
  }

  // Accessor of the Realm proxy interface; managed proxies override it.
  @Override
  public Long w0() {
    return revision;
  }
}
