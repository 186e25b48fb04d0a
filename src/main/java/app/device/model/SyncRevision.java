package app.device.model;

import io.realm.RealmObject;
import io.realm.SyncRevisionRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class SyncRevision extends RealmObject implements
    SyncRevisionRealmProxyInterface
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
  public Long getRevision() {
    return revision;
  }
}
