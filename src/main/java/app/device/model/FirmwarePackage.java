package app.device.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.h1_2;
import io.realm.p2_2;
import io.realm.internal.RealmObjectProxy;

public class FirmwarePackage extends RealmObject implements
    p2_2
{

  private String title;
  private int buildNumber;
  private String releaseNotes;
  private String checksum;
  private byte[] signature;
  private RealmList<FirmwareImage> images;

  public FirmwarePackage() {
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy)this).realm$injectObjectContext();
    }
    // The image list is created before initDefaults runs, so it already exists at that point.
    setImages(new RealmList<FirmwareImage>());
    initDefaults(null);
  }

  public void initDefaults(h1_2 listener) {

  }

  // Accessors of the Realm proxy interface; managed proxies override them.
  @Override
  public int a() {
    // a() is the build number and d() is the title, the same pairing as version and label in
    // DeviceBundle.
    return buildNumber;
  }

  @Override
  public String d() {
    return title;
  }

  @Override
  public String h() {
    return releaseNotes;
  }

  @Override
  public String i() {
    return checksum;
  }

  @Override
  public byte[] b() {
    // Returns the stored signature array itself on an unmanaged instance.
    return signature;
  }

  @Override
  public RealmList x0() {
    return images;
  }

  public void setImages(RealmList images) {
    this.images = images;
  }
}
