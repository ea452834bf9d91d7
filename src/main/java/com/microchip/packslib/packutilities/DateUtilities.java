/*
 * Decides whether an optional deprecation date has passed, as of today's date on the system clock;
 * the date must be in the ISO yyyy-MM-dd form that LocalDate.parse expects.
 */
package com.microchip.packslib.packutilities;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DateUtilities {

	private static final Logger LOGGER = PackslibLogger.getInstance().getLogger();

	private DateUtilities() {
		throw new IllegalStateException("Utility class");
	}

	public static boolean isDeprecatedBasedOnDate(Optional<String> deprecationDate) {
		if (deprecationDate.isPresent()) {
			LocalDate currentDate = LocalDate.now();
			try {
				LocalDate deprecationLocalDate = LocalDate.parse(deprecationDate.get());
				// The test is strictly after, so on the deprecation day itself the result is still
				// false.
				return currentDate.isAfter(deprecationLocalDate);
			} catch (DateTimeParseException e) {
				LOGGER.log(Level.WARNING, "Unable to parse deprecation date, considering deprecation as true");
				return true;
			}
		} else {
			// An absent date is never treated as deprecated.
			return false;
		}
	}


}
