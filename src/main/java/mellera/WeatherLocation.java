package mellera;

import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.Calendar;

import app.astro.GeoLocation;
import app.astro.SunTimes;

import javafx.application.Platform;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * A serializable place description. refresh loads weather and time zone data for latLong and
 * attaches sunrise and sunset times.
 */
public class WeatherLocation implements Serializable
{
    //  Data related only to the selected location
    private String areaName = "";
    private String country = "";
    private String utcOffset = "";
    private String latitude = "";
    private String longitude = "";
    private String latLong = "";
    private String population = "";
    private String region = "";

  
    WeatherApi weatherApi = new WeatherApi();
    
    TimeZoneLookup sunCalculator = new TimeZoneLookup();

     /**
     * The serialVersionUID
     */
    static final long serialVersionUID = 1L;
    
    public Calendar getCalendar()
    {
        return sunCalculator.getLocalTime();
    }
    
    
    public WeatherApi getWeather()
    {
        return weatherApi;
    }
    
    public void refresh()
    {
        // Both services take the same "lat,lon" string.
        weatherApi.setLatLong(getLatLong());
        sunCalculator.setLocation(getLatLong());
        try
        {
            weatherApi.fetch();
            sunCalculator.fetchTimeZone();
            // latLong must contain a comma. Otherwise lat_lon[1] throws, and that exception is not
            // caught here.
            String[] lat_lon = getLatLong().split(",");
            GeoLocation loc = new GeoLocation(lat_lon[0], lat_lon[1]);
            String utcOff;
            if (!utcOffset.startsWith("-"))
            {
                utcOff = "GMT+" + utcOffset;
            }
            else
            {
                utcOff = "GMT" + utcOffset;
            }
            // Drop the fractional part of the offset
            utcOff = utcOff.replaceAll("\\..*", "");
            
            // Builds a GMT zone id from the offset: "5.5" becomes "GMT+5.5", then "GMT+5", then
            // "GMT+5:00". "-3" becomes "GMT-3:00".
            utcOff+=":00";
            SunTimes sun_inf = new SunTimes(loc, utcOff);
            // Assign astro info to weather data object
            weatherApi.getCurrent().setSunInfo(sun_inf);
            Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    MelleRa.mainWindow.OFFLINE_LABEL.setVisible(false);
                }
            };
            // The offline label is hidden only after every step succeeds. Each failure shows its
            // own message on the FX thread.
            Platform.runLater(runnable);
        }
        catch (ParserConfigurationException | SAXException ex)
        {
            Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    
                    MelleRa.mainWindow.OFFLINE_LABEL.setText("Error parsing result from weather server");
                    MelleRa.mainWindow.OFFLINE_LABEL.setVisible(true);
                }
            };
            Platform.runLater(runnable);
            ex.printStackTrace();
        }
        catch (MalformedURLException ex)
        {
            Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    
                    MelleRa.mainWindow.OFFLINE_LABEL.setText("Bad URL for weather server");
                    MelleRa.mainWindow.OFFLINE_LABEL.setVisible(true);
                }
            };
            Platform.runLater(runnable);
            ex.printStackTrace();
        }
        catch (IOException ex)
        {
            Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    
                    MelleRa.mainWindow.OFFLINE_LABEL.setText("Weather server can not be reached");
                    MelleRa.mainWindow.OFFLINE_LABEL.setVisible(true);
                }
            };
            Platform.runLater(runnable);
            ex.printStackTrace();
        }

    }

    
    public String getCityName()
    {
        return areaName;
    }

    public void setAreaName(String areaName)
    {
        this.areaName = areaName;
    }

    public String getCountry()
    {
        return country;
    }

    public void setCountry(String country)
    {
        this.country = country;
    }

    public String getUtcOffset()
    {
        return utcOffset;
    }

    public void setUtcOffset(String utcOffset)
    {
        this.utcOffset = utcOffset;
    }

    public String getLatitude()
    {
        return latitude;
    }

    public void setLatitude(String latitude)
    {
        this.latitude = latitude;
    }

    public String getLongitude()
    {
        return longitude;
    }

    public void setLongitude(String longitude)
    {
        this.longitude = longitude;
    }

    public String getPopulation()
    {
        return population;
    }

    public void setPopulation(String population)
    {
        this.population = population;
    }

    public String getPopulationInfo()
    {
        return "Population: " + population;
    }

    public String getPositionInfo()
    {
        return "Latitude: " + latitude + "   Longitude: " + longitude;
    }

    public String getLatLong()
    {
        return latLong;
    }

    public void setLatLong(String latLong)
    {
        this.latLong = latLong;
    }

    public String getRegion()
    {
        return region;
    }

    public void setRegion(String region)
    {
        this.region = region;
    }
    
    /**
     * Copies only the descriptive fields. The copy gets its own new WeatherApi and TimeZoneLookup,
     * so fetched weather is not carried over.
     */
    public WeatherLocation copy()
    {
        WeatherLocation clone = new WeatherLocation();
        clone.setAreaName(areaName);
        clone.setCountry(country);
        clone.setLatitude(latitude);
        clone.setLongitude(longitude);
        clone.setPopulation(population);
        clone.setUtcOffset(utcOffset);
        clone.setLatLong(latLong);
        clone.setRegion(region);
        return clone;
    }
    
    /**
     * Returns copy() and never throws CloneNotSupportedException.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return copy();
    }
    
    
}
