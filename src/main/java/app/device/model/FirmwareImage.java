package app.device.model;

import io.realm.RealmObject;
import io.realm.RealmChangeListener;
import io.realm.FirmwareImageRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class FirmwareImage extends RealmObject implements
    FirmwareImageRealmProxyInterface
{

  private String name;
  private String checksum;
  /**
   * On an unmanaged instance getPayload() returns this array itself, so a caller that changes it also
   * changes the stored image.
   */
  private byte[] payload;

  public FirmwareImage() {
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy)this).realm$injectObjectContext();
    }
    initDefaults(null);
  }

  public void initDefaults(RealmChangeListener listener) {

  }

  // Accessors of the Realm proxy interface; managed proxies override them.
  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getChecksum() {
    return checksum;
  }

  @Override
  public byte[] getPayload() {
    return payload;
  }
}
