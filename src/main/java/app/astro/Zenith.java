/*
 * Holds a zenith angle in degrees, with constants for astronomical (108), nautical (102), civil
 * (96) and official sunrise and sunset.
 */
package app.astro;

import java.io.Serializable;
import java.math.BigDecimal;

public class Zenith implements Serializable {

	/**
	 * @serial
	 */
	static final long serialVersionUID = 1L;

	public static final Zenith ASTRONOMICAL_ZENITH = new Zenith(90 + 18);

	public static final Zenith NAUTICAL_ZENITH = new Zenith(90 + 12);

	public static final Zenith CIVIL_ZENITH = new Zenith(90 + 6);

	/**
	 * Zenith used for the official sunrise and sunset times, 90.8333 degrees.
	 */
	public static final Zenith OFFICIAL_ZENITH = new Zenith(90.8333);

	private final BigDecimal degrees;

	public Zenith(double degrees) {
		// valueOf uses the double's shortest decimal text, so 90.8333 stays exactly 90.8333.
		this.degrees = BigDecimal.valueOf(degrees);
	}

	public BigDecimal getDegrees() {
		return this.degrees;
	}

}
