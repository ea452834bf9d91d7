package com.microchip.packslib;

import java.util.Objects;

/**
 * <p>PackContext class is to hold the pack name & version.</p>.
 */

public class PackContext {
    private String packName;
    private String packVersion;
    private String packVendor;
    /**
     * Stays null when the name, vendor and version constructor is used.
     */
    private PackVersionType packVersionType;

    /** <p>The PackVersionType is Latest or Fixed.</p> */
    public enum PackVersionType {

        /**Version of the packs is fixed. */
        FIXED,
        /**Version of the packs is updated to latest. */
        LATEST;
    }

    /**
     * instantiates the new pack context.
     *
     * @param packName    the pack name
     * @param packVersionType the pack version type
     * @param packVersion the pack version
     */
    public PackContext(String packName, PackVersionType packVersionType, String packVersion) {
        this.packName = packName;
        this.packVersion = packVersion;
        this.packVersionType = packVersionType;
    }

    /**
     * Instantiates the new pack context.
     *
     * @param packName the pack name
     */
    public PackContext(String packName) {
        // Name only: the version type is LATEST, while version and vendor are null.
        this(packName, PackVersionType.LATEST, null);
    }

    /**
     * Constructor of pack search criteria.
     *
     * @param packName    name of the pack
     * @param packVendor  vendor of the pack
     * @param packVersion version of the pack
     */
    public PackContext(String packName, String packVendor, String packVersion) {
        // This constructor leaves packVersionType null, unlike the other two.
        this.packName = packName;
        this.packVendor = packVendor;
        this.packVersion = packVersion;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        // packVersionType is not compared, so FIXED and LATEST contexts with the same name, vendor
        // and version are equal.
        PackContext other = (PackContext) obj;
        // vendor and version may be unset depending on the constructor used
        return Objects.equals(this.packName, other.packName) && Objects.equals(this.packVendor, other.packVendor)
                && Objects.equals(this.packVersion, other.packVersion);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal contexts hash alike. Calling a setter
        // after the context is put in a hash set or map changes its hash, and the entry can no
        // longer be found.
        return Objects.hash(packName, packVersion, packVendor);
    }

    @Override
    public String toString() {
        // Unset fields print as "null"; for example, new PackContext("X") gives "null.X-null".
        return String.format("%s.%s-%s", packVendor, packName, packVersion);
    }

    /**
     * Get the pack name.
     *
     * @return the packName name of pack
     */
    public String getPackName() {
        return packName;
    }

    /**
     * Get the pack version.
     *
     * @return the packVersion version of pack
     */
    public String getPackVersion() {
        return packVersion;
    }

    /**
     * Get the pack version type.
     *
     * @return the packVersion version type of pack
     */
    public PackVersionType getPackVersionType() {
        return packVersionType;
    }
    
    /**
     * Set the pack name.
     *
     * @param packName the packName name of pack
     */
    public void setPackName(String packName) {
        this.packName = packName;
    }

    /**
     * Set the pack version.
     *
     * @param packVersion the packVersion version of pack
     */
    public void setPackVersion(String packVersion) {
        this.packVersion = packVersion;
    }

    /**
     * Set the pack version type.
     *
     * @param packVersionType the packVersion version type of pack
     */
    public void setPackVersionType(PackVersionType packVersionType) {
        this.packVersionType = packVersionType;
    }

    /**
     * Get the vendor name.
     *
     * @return the packVendor name of vendor
     */
    public String getPackVendor() {
        return packVendor;
    }
    
    /**
     * Set the vendor name.
     *
     * @param packVendor the packVendor name of vendor
     */
    public void setPackVendor(String packVendor) {
        this.packVendor = packVendor;
    }

}
