package app.device.model;

import io.realm.RealmObject;
import io.realm.h1_2;
import io.realm.l2_2;
import io.realm.internal.RealmObjectProxy;

public class FirmwareImage extends RealmObject implements
    l2_2
{

  private String name;
  private String checksum;
  /**
   * On an unmanaged instance b() returns this array itself, so a caller that changes it also
   * changes the stored image.
   */
  private byte[] payload;

  public FirmwareImage() {
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy)this).realm$injectObjectContext();
    }
    initDefaults(null);
  }

  public void initDefaults(h1_2 listener) {

  }

  // Accessors of the Realm proxy interface; managed proxies override them.
  @Override
  public String f() {
    return name;
  }

  @Override
  public String h() {
    return checksum;
  }

  @Override
  public byte[] b() {
    return payload;
  }
}
