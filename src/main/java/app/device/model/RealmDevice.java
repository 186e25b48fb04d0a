/*
 * Stores a device's serial number, model and firmware as a Realm object and converts them into a
 * DeviceComponentMoshi for serialization.
 */
package app.device.model;

import com.dorrinia.android.common_models.moshi.DeviceComponentMoshi;

import io.realm.RealmDeviceRealmProxyInterface;
import io.realm.RealmChangeListener;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class RealmDevice extends RealmObject implements RealmDeviceRealmProxyInterface {
    private String serialNumber;
    private String model;
    private String firmware;

    public RealmDevice() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setListener(null);
    }

    public void setListener(RealmChangeListener listener) {
    }

    /**
     * Reads through the getters, not the fields, so a proxy can supply its values. They are passed
     * positionally as serial number, model, firmware, and a null field is passed as null.
     */
    public DeviceComponentMoshi toMoshi() {
        return new DeviceComponentMoshi(
            getSerialNumber(),
            getModel(),
            getFirmware()
        );
    }

    @Override
    public String getSerialNumber() {
        return serialNumber;
    }

    @Override
    public String getModel() {
        return model;
    }

    @Override
    public String getFirmware() {
        return firmware;
    }
}
