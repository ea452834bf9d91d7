package com.microchip.packslib;

/**
 * <p>The Interface IDeviceBook retrieves the Device book information.</p>
 */
public interface IDeviceBook {
	/**
	 * Get location of the book.
	 *
	 * @return location of device book
	 */
	String getLocation();

	/**
	 * Get title of book.
	 *
	 * @return title of device book
	 */
	String getTitle();
}
