package app.device.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.t2_2;
import io.realm.internal.RealmObjectProxy;

/**
 * Persisted site with its devices and sync revisions. Setters write the fields directly, while the
 * getInstallation methods read through the accessors so that managed proxies supply their values.
 */
public class Installation extends RealmObject implements
    t2_2
{

  private String name;
  private String description;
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
  private String token;
  /**
   * Only devices gets a list in the constructor. Both revision lists and keys stay null on a new
   * instance, and this class has no setter for them.
   */
  private RealmList<SyncRevision> pendingRevisions;
  private RealmList<DeviceEntity> devices;
  private RealmList<SyncRevision> revisions;

  public Installation() {
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy)this).realm$injectObjectContext();
    }

    // A new installation always starts inactive with an empty device list.
    setActive(false);
    setDevices(new RealmList<DeviceEntity> ());
  }

  // Accessors of the Realm proxy interface; managed proxies override them.
  @Override
  public String a() {
    return name;
  }

  @Override
  public String c() {
    return description;
  }

  @Override
  public byte[] b() {
    return photo;
  }

  @Override
  public String T() {
    return region;
  }

  @Override
  public String p() {
    return timezone;
  }

  @Override
  public String E() {
    return city;
  }

  @Override
  public String q0() {
    return zipCode;
  }

  @Override
  public String C() {
    return address;
  }

  @Override
  public String l() {
    return contactPhone;
  }

  @Override
  public String n() {
    return contactEmail;
  }

  @Override
  public DeviceKeys t0() {
    return keys;
  }

  @Override
  public boolean g() {
    // Returns active. In DeviceEntity, g() returns enabled instead, so the same name means
    // different fields in each class.
    return active;
  }

  @Override
  public String j() {
    return token;
  }

  @Override
  public RealmList o() {
    return pendingRevisions;
  }

  @Override
  public RealmList I() {
    return devices;
  }

  @Override
  public RealmList Y() {
    return revisions;
  }

  public void setName(String name) {
    // The plain setters assign fields directly. The setInstallation forms below only delegate to
    // them, so either form has the same effect.
    this.name = name;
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

  public void setToken(String token) {
    // The token has no getInstallation counterpart; j() is its only reader.
    this.token = token;
  }

  public void setDevices(RealmList devices) {
    this.devices = devices;
  }

  public String getInstallationName() {
    return a();
  }

  public String getInstallationDescription() {
    return c();
  }

  public void setInstallationName(String name) {
    setName(name);
  }

  public byte[] getInstallationPhoto() {
    return b();
  }

  public void setInstallationPhoto(byte[] photo) {
    setPhoto(photo);
  }

  public String getInstallationRegion() {
    return T();
  }

  public void setInstallationRegion(String region) {
    setRegion(region);
  }

  public String getInstallationTimezone() {
    return p();
  }

  public void setInstallationTimezone(String timezone) {
    setTimezone(timezone);
  }

  public String getInstallationCity() {
    return E();
  }

  public void setInstallationCity(String city) {
    setCity(city);
  }

  public String getInstallationZipCode() {
    return q0();
  }

  public void setInstallationZipCode(String zipCode) {
    setZipCode(zipCode);
  }

  public String getInstallationAddress() {
    return C();
  }

  public void setInstallationAddress(String address) {
    setAddress(address);
  }

  public String getInstallationContactPhone() {
    return l();
  }

  public void setInstallationContactPhone(String contactPhone) {
    setContactPhone(contactPhone);
  }

  public String getInstallationContactEmail() {
    return n();
  }

  public void setInstallationContactEmail(String contactEmail) {
    setContactEmail(contactEmail);
  }

  public void setInstallationActive(boolean active) {
    setActive(active);
  }

  public boolean isInstallationActive() {
    return g();
  }

  public RealmList<DeviceEntity> getInstallationDevices() {
    // Narrows the raw list from I() to DeviceEntity elements without any check.
    return I();
  }

  public void setInstallationDescription(String description) {
    setDescription(description);
  }

  public void setInstallationToken(String token) {
    setToken(token);
  }
}
