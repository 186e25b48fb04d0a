/*
 * Stores an installation as a Realm object: its location and contact details, a photo, device
 * keys, an active flag, a refresh token, its devices and two revision lists. The Installation*
 * methods add a second naming layer. Their getters pass through the overridden proxy accessors,
 * while their setters pass through plain setX methods that assign fields directly. A new instance
 * starts inactive with an empty device list.
 */
package app.device.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.InstallationRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class Installation extends RealmObject implements
    InstallationRealmProxyInterface
{

  /**
   * id is the primary key and also holds the installation name; setName, setInstallationName and
   * getInstallationName all read or write this field.
   */
  @PrimaryKey
  private String id;
  private String description;
  /**
   * setPhoto stores the caller's array itself, so later changes to that array on an unmanaged
   * instance alter the stored photo.
   */
  private byte[] photo;
  private String region;
  private String timezone;
  private String city;
  private String zipCode;
  private String address;
  private String contactPhone;
  private String contactEmail;
  private DeviceKeys keys;
  private boolean active;
  private String refreshToken;
  /**
   * pendingRevisions and revisions have no setter here, and the constructor leaves them null on a
   * new unmanaged instance.
   */
  private RealmList<SyncRevision> pendingRevisions;
  private RealmList<DeviceEntity> devices;
  private RealmList<SyncRevision> revisions;

  public Installation() {
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy)this).realm$injectObjectContext();
    }

    // setActive(false) repeats the Java default. devices gets an empty list so getDevices() is not
    // null on a new unmanaged instance, while the other lists stay null.
    setActive(false);
    setDevices(new RealmList<DeviceEntity> ());
  }

  // Accessors of the Realm proxy interface; managed proxies override them.
  @Override
  public String getId() {
    return id;
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public byte[] getPhoto() {
    return photo;
  }

  @Override
  public String getRegion() {
    return region;
  }

  @Override
  public String getTimezone() {
    return timezone;
  }

  @Override
  public String getCity() {
    return city;
  }

  @Override
  public String getZipCode() {
    return zipCode;
  }

  @Override
  public String getAddress() {
    return address;
  }

  @Override
  public String getContactPhone() {
    return contactPhone;
  }

  @Override
  public String getContactEmail() {
    return contactEmail;
  }

  @Override
  public DeviceKeys getKeys() {
    return keys;
  }

  @Override
  public boolean isActive() {
    return active;
  }

  @Override
  public String getRefreshToken() {
    return refreshToken;
  }

  @Override
  public RealmList getPendingRevisions() {
    return pendingRevisions;
  }

  @Override
  public RealmList getDevices() {
    return devices;
  }

  @Override
  public RealmList getRevisions() {
    return revisions;
  }

  /**
   * Writes the primary-key field, so changing the name changes the installation's id.
   */
  public void setName(String name) {
    this.id = name;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setPhoto(byte[] photo) {
    this.photo = photo;
  }

  public void setRegion(String region) {
    this.region = region;
  }

  public void setTimezone(String timezone) {
    this.timezone = timezone;
  }

  public void setCity(String city) {
    this.city = city;
  }

  public void setZipCode(String zipCode) {
    this.zipCode = zipCode;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public void setContactPhone(String contactPhone) {
    this.contactPhone = contactPhone;
  }

  public void setContactEmail(String contactEmail) {
    this.contactEmail = contactEmail;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  /**
   * The token is stored in refreshToken and read back by getInstallationToken() through
   * getRefreshToken().
   */
  public void setToken(String token) {
    this.refreshToken = token;
  }

  /**
   * Replaces the whole device list reference; passing null makes getDevices() and
   * getInstallationDevices() return null.
   */
  public void setDevices(RealmList devices) {
    this.devices = devices;
  }

  /**
   * Returns the id, which is where the name is kept.
   */
  public String getInstallationName() {
    return getId();
  }

  public String getInstallationDescription() {
    return getDescription();
  }

  public void setInstallationName(String name) {
    setName(name);
  }

  public byte[] getInstallationPhoto() {
    return getPhoto();
  }

  public void setInstallationPhoto(byte[] photo) {
    setPhoto(photo);
  }

  public String getInstallationRegion() {
    return getRegion();
  }

  public void setInstallationRegion(String region) {
    setRegion(region);
  }

  public String getInstallationTimezone() {
    return getTimezone();
  }

  public void setInstallationTimezone(String timezone) {
    setTimezone(timezone);
  }

  public String getInstallationCity() {
    return getCity();
  }

  public void setInstallationCity(String city) {
    setCity(city);
  }

  public String getInstallationZipCode() {
    return getZipCode();
  }

  public void setInstallationZipCode(String zipCode) {
    setZipCode(zipCode);
  }

  public String getInstallationAddress() {
    return getAddress();
  }

  public void setInstallationAddress(String address) {
    setAddress(address);
  }

  public String getInstallationContactPhone() {
    return getContactPhone();
  }

  public void setInstallationContactPhone(String contactPhone) {
    setContactPhone(contactPhone);
  }

  public String getInstallationContactEmail() {
    return getContactEmail();
  }

  public void setInstallationContactEmail(String contactEmail) {
    setContactEmail(contactEmail);
  }

  public void setInstallationActive(boolean active) {
    setActive(active);
  }

  /**
   * Reads through isActive(), the interface accessor, so a managed proxy reports its stored flag
   * rather than the field.
   */
  public boolean isInstallationActive() {
    return isActive();
  }

  public RealmList<DeviceEntity> getInstallationDevices() {
    // Narrows the raw list from getDevices() to DeviceEntity elements without any check.
    return getDevices();
  }

  public void setInstallationDescription(String description) {
    setDescription(description);
  }

  public void setInstallationToken(String token) {
    setToken(token);
  }

  public String getInstallationToken() {
    return getRefreshToken();
  }
}
