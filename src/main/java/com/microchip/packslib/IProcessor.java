package com.microchip.packslib;

/**
 * <p>An interface to Implement the Processor.</p>
 */
public interface IProcessor {
	
	/**
	 * Get Device core.
	 *
	 * @return the device core
	 */
	String getDcore();
	
	/**
	 * Get Device Floating Point unit.
	 *
	 * @return the Device Float Point Unit information
	 */
	String getDfpu();
	
	/**
	 * Get Device Memory Protection unit.
	 *
	 * @return the device Memory protection unit information
	 */
	String getDmpu();
	
	/**
	 * Get TrustZone information of the device.
	 *
	 * @return the TrustZone information
	 */
	String getDtz();
	
	/**
	 * Get the DSP information of the device.
	 *
	 * @return the device DSP information
	 */
	String getDdsp();
	
	/**
	 * Get Device Endian.
	 *
	 * @return the device Endian information
	 */
	String getDendian();
	
	/**
	 * Get Pname of the Processor.
	 *
	 * @return device processor name
	 */
	String getPname();
	
	/**
	 * Get the device clock of the processor.
	 *
	 * @return device clock speed value
	 */
	Integer getDclock();
	
	/**
	 * Get Device version (processor core version).
	 *
	 * @return the device version
	 */
	String getDcoreVersion();

	/**
	 * Get number of units of the Processor.
	 *
	 * @return the Processor units
	 */
	Integer getPunits();
}
