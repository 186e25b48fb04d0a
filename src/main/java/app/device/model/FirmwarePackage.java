/*
 * Describes one firmware build as a Realm object, with title, build number, release notes,
 * checksum, signature and a list of firmware images.
 */
package app.device.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmChangeListener;
import io.realm.FirmwarePackageRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class FirmwarePackage extends RealmObject implements
    FirmwarePackageRealmProxyInterface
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
    // Assigned before initDefaults, so an unmanaged package starts with zero images rather than a
    // null list; setImages can later replace the whole list, including with null.
    setImages(new RealmList<FirmwareImage>());
    initDefaults(null);
  }

  public void initDefaults(RealmChangeListener listener) {

  }

  // Accessors of the Realm proxy interface; managed proxies override them.
  @Override
  public int getBuildNumber() {
    return buildNumber;
  }

  @Override
  public String getTitle() {
    return title;
  }

  @Override
  public String getReleaseNotes() {
    return releaseNotes;
  }

  @Override
  public String getChecksum() {
    return checksum;
  }

  @Override
  public byte[] getSignature() {
    // Returns the signature array itself, not a copy.
    return signature;
  }

  @Override
  public RealmList getImages() {
    return images;
  }

  public void setImages(RealmList images) {
    this.images = images;
  }
}
