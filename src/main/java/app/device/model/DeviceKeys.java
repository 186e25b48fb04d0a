/*
 * Holds a device's private and public key bytes as a Realm object; the getters return the stored
 * arrays themselves, so on an unmanaged instance a caller's changes reach the fields.
 */
package app.device.model;

import io.realm.RealmObject;
import io.realm.DeviceKeysRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class DeviceKeys extends RealmObject implements
    DeviceKeysRealmProxyInterface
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
  public byte[] getPrivateKey() {
    return privateKey;
  }

  @Override
  public byte[] getPublicKey() {
    return publicKey;
  }
}
