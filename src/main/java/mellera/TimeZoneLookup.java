/*
 * Asks the weather service for the local time and type of the place named in location, and keeps
 * the answer on the object. fetchTimeZone sends the request and parses the XML reply. It then
 * overwrites locationType and location with the service's values and sets localTime from the
 * reply. The static fetching flag reads true while a call runs.
 */
package mellera;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class TimeZoneLookup implements Serializable{
   /**
    * Must be set before fetchTimeZone, which URL-encodes it into the query; after a successful
    * fetch it holds the service's query text instead.
    */
   private String location;
   private String locationType="";
   private Calendar localTime=Calendar.getInstance();
   /**
    * Static, so one flag is shared by every instance; the finally block clears it even when the
    * fetch throws.
    */
   public static boolean fetching=false;
   static final long serialVersionUID = 1L;
    public void fetchTimeZone() throws ParserConfigurationException, SAXException, MalformedURLException, IOException{  
        fetching=true;
        try {
        // Reset before the request, so if anything below fails, localTime holds this machine's
        // current time rather than the previous result.
        localTime=new GregorianCalendar();
        // Parses in this machine's default time zone, and the GregorianCalendar uses the same
        // zone, so its fields show the remote hour and minute.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");   
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // The response is remote XML; refuse DOCTYPEs so no external entities get resolved.
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document doc;
        // The place name is percent-encoded using ISO-8859-1 bytes; the key is appended unencoded.
        try (InputStream answer = new URL(WeatherApi.SERVICE_URL + "tz.ashx?q="+
                URLEncoder.encode(location, "ISO-8859-1")+"&format=xml&key="+MelleRa.apiKey).openStream()) {
            doc = db.parse(answer);
        }
            // An answer lacking type, query or localtime (the service's error answer) is refused.
            for (String tag : new String[]{"type", "query", "localtime"})
                if (doc.getElementsByTagName(tag).getLength() == 0) throw new SAXException("No " + tag + " in the answer for " + location);
            locationType = doc.getElementsByTagName("type").item(0).getTextContent();
            location = doc.getElementsByTagName("query").item(0).getTextContent();
            String time=doc.getElementsByTagName("localtime").item(0).getTextContent();
            try {
                localTime.setTime(dateFormat.parse(time));
            } catch (ParseException ex) {
                // A badly formatted time only prints a stack trace, so localTime keeps the current
                // time set above while type and location are already updated.
                ex.printStackTrace();
            }
        } finally {
       fetching=false;
        }
    }
    public String getLocation() {
        return location;
    }
    public void setLocation(String location) {
        this.location = location;
    }
    public String getLocationType() {
        return locationType;
    }
    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }
    public Calendar getLocalTime() {
        // Null only after setLocalTime(null); each call then returns a new Calendar for the
        // current moment.
        if (localTime==null) return Calendar.getInstance();
        else 
        return localTime;
    }
    public void setLocalTime(Calendar localTime) {
        this.localTime = localTime;
    }
}
