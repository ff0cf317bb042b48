/*
 * Tests the ClientInfo and AndroidClientInfo values made by their builders: values built from
 * equal fields must be equal and hash alike, and a changed field must make them unequal. It also
 * checks that toString lists every field and that unset fields stay null.
 */
package com.google.android.datatransport.cct.model;

import org.junit.Test;

import static org.junit.Assert.*;

public class ClientInfoValueTest {
    /**
     * Every field is fixed except model, so two calls differ only where the caller chooses.
     */
    private static AndroidClientInfo device(String model) {
        return AndroidClientInfo.builder().setSdkVersion(34).setModel(model).setHardware("hw").setDevice("dev")
                .setProduct("prod").setOsBuild("build").setManufacturer("maker").setFingerprint("fp").build();
    }

    @Test
    public void valuesAreBuiltComparedHashedAndPrintedField() {
        ClientInfo info = ClientInfo.builder().setClientType(ClientInfo.ClientType.ANDROID_FIREBASE)
                .setAndroidClientInfo(device("Pixel")).build();
        ClientInfo same = ClientInfo.builder().setClientType(ClientInfo.ClientType.ANDROID_FIREBASE)
                .setAndroidClientInfo(device("Pixel")).build();
        ClientInfo other = ClientInfo.builder().setClientType(ClientInfo.ClientType.ANDROID_FIREBASE)
                .setAndroidClientInfo(device("Other")).build();
        assertEquals(info, same);
        assertEquals(info.hashCode(), same.hashCode());
        assertNotEquals(info, other);
        // The nested AndroidClientInfo prints its own fields inside ClientInfo's braces, in the
        // order of its getters.
        assertEquals("ClientInfo{clientType=ANDROID_FIREBASE, androidClientInfo=AndroidClientInfo{sdkVersion=34, "
                + "model=Pixel, hardware=hw, device=dev, product=prod, osBuild=build, manufacturer=maker, fingerprint=fp}}", info.toString());
    }

    @Test
    public void unsetFieldsAreNullAndStillEqual() {
        ClientInfo empty = ClientInfo.builder().build();
        assertNull(empty.getClientType());
        assertEquals(empty, ClientInfo.builder().build());
        // The hash of an all-null value is pinned to this number, so any change to the hash
        // formula fails here.
        assertEquals(-721379959, empty.hashCode());
        // Each builder sets a different single field and leaves the rest null, so equality must
        // compare each field in its own place.
        assertNotEquals(AndroidClientInfo.builder().setModel("x").build(), AndroidClientInfo.builder().setDevice("x").build());
    }
}
