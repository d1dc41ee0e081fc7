/*
 * Stores a latitude and longitude as BigDecimal values, set from strings or doubles either at
 * construction or later through setCoordinates.
 */
package app.astro;

import java.io.Serializable;
import java.math.BigDecimal;

public class GeoLocation implements Serializable {

	/**
	 * @serial
	 */
	static final long serialVersionUID = 1L;

	private BigDecimal latitude;

	private BigDecimal longitude;

	public GeoLocation(String latitude, String longitude) {
		// A string that is not a decimal number throws NumberFormatException.
		this.latitude = new BigDecimal(latitude);
		this.longitude = new BigDecimal(longitude);
	}

	public GeoLocation(double latitude, double longitude) {
		// The BigDecimal double constructor keeps the double's exact binary value, so 0.1 becomes
		// a long expansion slightly above 0.1, unlike the String forms.
		this.latitude = new BigDecimal(latitude);
		this.longitude = new BigDecimal(longitude);
	}

	/**
	 * @return the latitude
	 */
	public BigDecimal getLatitude() {
		return latitude;
	}

	/**
	 * @return the longitude
	 */
	public BigDecimal getLongitude() {
		return longitude;
	}

	public void setCoordinates(String latitude, String longitude) {
		this.latitude = new BigDecimal(latitude);
		this.longitude = new BigDecimal(longitude);
	}

	public void setCoordinates(double latitude, double longitude) {
		this.latitude = new BigDecimal(latitude);
		this.longitude = new BigDecimal(longitude);
	}

}
