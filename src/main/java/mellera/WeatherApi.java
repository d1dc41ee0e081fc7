package mellera;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The weather of one place: its current conditions and five forecast days, as the weather service
 * reports them for a "lat,lon" query.
 */
public class WeatherApi implements Serializable {

    static final long serialVersionUID = 1L;

    /**
     * The weather service's base address, shared by the search, time zone and weather requests.
     */
    public static final String SERVICE_URL = System.getProperty("eon.weather.url", "http://api.worldweatheronline.com/free/v1/");

    private String latLong = "";
    private CurrentConditions current = new CurrentConditions();
    private DailyForecast[] days = {new DailyForecast(), new DailyForecast(), new DailyForecast(), new DailyForecast(), new DailyForecast()};

    /**
     * Asks the service for this place's weather. The held weather is replaced only when a whole
     * answer was read.
     */
    public void fetch() throws ParserConfigurationException, SAXException, IOException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // The response is remote XML; refuse DOCTYPEs so no external entities get resolved.
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc;
        try (InputStream answer = new URL(SERVICE_URL + "weather.ashx?q=" + URLEncoder.encode(latLong, "ISO-8859-1")
                + "&format=xml&num_of_days=5&key=" + MelleRa.apiKey).openStream()) {
            doc = dbf.newDocumentBuilder().parse(answer);
        }
        NodeList currentNodes = doc.getElementsByTagName("current_condition");
        NodeList dayNodes = doc.getElementsByTagName("weather");
        if (currentNodes.getLength() == 0 || dayNodes.getLength() < days.length) {
            throw new SAXException("No weather in the answer for " + latLong);
        }
        Element now = (Element) currentNodes.item(0);
        CurrentConditions conditions = new CurrentConditions();
        conditions.setLocationType(text(doc.getDocumentElement(), "type"));
        conditions.setCityName(text(doc.getDocumentElement(), "query"));
        conditions.setObservationTime(text(now, "observation_time"));
        conditions.setTempC(text(now, "temp_C"));
        conditions.setTempF(text(now, "temp_F"));
        conditions.setWeatherCode(text(now, "weatherCode"));
        conditions.setWindSpeedMiles(text(now, "windspeedMiles"));
        conditions.setWindSpeedKm(text(now, "windspeedKmph"));
        conditions.setWindDirDegree(text(now, "winddirDegree"));
        conditions.setWindDir16Points(text(now, "winddir16Point"));
        conditions.setPrecipitMM(text(now, "precipMM"));
        conditions.setHumidity(text(now, "humidity"));
        conditions.setVisibility(text(now, "visibility"));
        conditions.setPressure(text(now, "pressure"));
        conditions.setCloudCover(text(now, "cloudcover"));

        DailyForecast[] forecast = new DailyForecast[days.length];
        for (int i = 0; i < days.length; i++) {
            Element day = (Element) dayNodes.item(i);
            forecast[i] = new DailyForecast();
            forecast[i].setDate(text(day, "date"));
            forecast[i].setTempMaxC(text(day, "tempMaxC"));
            forecast[i].setTempMaxF(text(day, "tempMaxF"));
            forecast[i].setTempMinC(text(day, "tempMinC"));
            forecast[i].setTempMinF(text(day, "tempMinF"));
            forecast[i].setWindSpeedMph(text(day, "windspeedMiles"));
            forecast[i].setWindSpeedKmph(text(day, "windspeedKmph"));
            forecast[i].setWindDir16Points(text(day, "winddir16Point"));
            forecast[i].setWindDegree(text(day, "winddirDegree"));
            forecast[i].setWeatherCode(text(day, "weatherCode"));
            Calendar date = Calendar.getInstance();
            try {
                date.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(forecast[i].getDate()));
            } catch (ParseException ex) {
                throw new SAXException("Bad forecast date " + forecast[i].getDate(), ex);
            }
            forecast[i].setCalendarDate(date);
        }
        current = conditions;
        days = forecast;
    }

    /**
     * The element's text, or "" when it is missing.
     */
    private static String text(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
    }

    public void setLatLong(String latLong) {
        this.latLong = latLong;
    }

    public CurrentConditions getCurrent() {
        return current;
    }

    public DailyForecast getDay1() {
        return days[0];
    }

    public DailyForecast getDay2() {
        return days[1];
    }

    public DailyForecast getDay3() {
        return days[2];
    }

    public DailyForecast getDay4() {
        return days[3];
    }

    public DailyForecast getDay5() {
        return days[4];
    }
}
