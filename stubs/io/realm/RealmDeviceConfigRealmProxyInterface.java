// Stand-in for the interface Realm Java's annotation processor generates for app.device.model.RealmDeviceConfig:
// the accessors of its stored fields.
package io.realm;

public interface RealmDeviceConfigRealmProxyInterface {
    String getMapId1();

    String getAssemblySerial();

    String getMapName5();

    String getGoogleHomePreviousUserId();

    String getMapId4();

    String getMapName4();

    String getMapId3();

    String getGoogleHomeCurrentUserId();

    String getMapName3();

    String getMapId6();

    String getColor();

    String getMapName2();

    String getSlamwareCoreSerial();

    String getMapId5();

    String getMapName1();

    String getMotherboardSerial();

    String getMapId2();

    String getPreferredEndPoint();

    String getAlexaRefreshToken();

    String getRplidarSerial();

    String getMapName6();

    String getTimeZone();
}
