/*
 * Identifies a device by name, pack name and pack vendor. equals and hashCode cover exactly those
 * three fields, so instances can serve as map keys or set elements. Two objects are equal only
 * when they have the same class and all three strings are equal.
 */
package com.microchip.packslib.packelements;

import java.util.Objects;

public class DeviceContext {

    private String name;
    private String packName;
    private String packVendor;

    public DeviceContext(String name, String packName, String packVendor) {
        this.name = name;
        this.packName = packName;
        this.packVendor = packVendor;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }

        final DeviceContext other = (DeviceContext) obj;

        // Calls equals on this object's own fields, so a null field on this side throws
        // NullPointerException.
        return name.equals(other.name) && packName.equals(other.packName) && packVendor.equals(other.packVendor);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, packName, packVendor);
    }

    public String getName() {
        return name;
    }

    public String getPackName() {
        return packName;
    }

    public String getPackVendor() {
        return packVendor;
    }

}
