package app.device.model;

import io.realm.RealmObject;
import io.realm.r2_2;
import io.realm.internal.RealmObjectProxy;

/**
 * There are no setters and no initial values, so both key arrays stay null on a new unmanaged
 * instance.
 */
public class DeviceKeys extends RealmObject implements
    r2_2
{

  private byte[] privateKey;
  private byte[] publicKey;

  public DeviceKeys() {
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy)this).realm$injectObjectContext();
    }
  }

  // Accessors of the Realm proxy interface; managed proxies override them.
  @Override
  public byte[] u() {
    return privateKey;
  }

  @Override
  public byte[] t() {
    return publicKey;
  }
}
