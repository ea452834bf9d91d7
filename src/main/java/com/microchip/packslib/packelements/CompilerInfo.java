/*
 * Holds three mutable compiler location strings, one each for the XC8, XC16 and XC32 compilers,
 * which callers set through the setters and read back through the ICompilerInfo getters. Each
 * getter returns null until its matching setter has been called.
 */
package com.microchip.packslib.packelements;

import com.microchip.packslib.ICompilerInfo;

/**
 * Default implementation of ICompilerInfo.
 *
 */
public class CompilerInfo implements ICompilerInfo {

    private String xc8Location;
    private String xc16Location;
    private String xc32Location;

    @Override
    public String getXC8Location() {
        return xc8Location;
    }

    @Override
    public String getXC16Location() {
        return xc16Location;
    }

    @Override
    public String getXC32Location() {
        return xc32Location;
    }

    /**
     * The value is stored as given, with no check, so null or an empty string is kept as is.
     */
    public void setXC8Location(String xc8Location) {
        this.xc8Location = xc8Location;
    }

    public void setXC16Location(String xc16Location) {
        this.xc16Location = xc16Location;
    }

    public void setXC32Location(String xc32Location) {
        this.xc32Location = xc32Location;
    }

}
