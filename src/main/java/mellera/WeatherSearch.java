package mellera;

import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Holds one search's results as parallel lists. The same index in every list describes one result.
 */
public class WeatherSearch  implements Serializable
{
       // The serialVersionUID
     static final long serialVersionUID = 1L;
    //  Data goes here
    private String searchText;
    private int selectedIndex = -1;
    private LinkedList<String> areaNames = new LinkedList<String>();
    private LinkedList<String> countries = new LinkedList<String>();
    private LinkedList<String> regions = new LinkedList<String>();
    private LinkedList<String> utcOffsets = new LinkedList<String>();
    private LinkedList<String> latitudes = new LinkedList<String>();
    private LinkedList<String> longitudes = new LinkedList<String>();
    private LinkedList<String> populations = new LinkedList<String>();
    
    /**
     * getSelectedLocation fills and returns this same instance each time, so every holder of it
     * sees the latest selection.
     */
    WeatherLocation location = new WeatherLocation();
   
    public String getSearchText()
    {
        return searchText;
    }
     
    public void setQuery(String text)
    {
        this.searchText = text;
    }

    public LinkedList<String> getRegions()
    {
        return regions;
    }

    public void setRegions(LinkedList<String> regions)
    {
        this.regions = regions;
    }
    
    public LinkedList<String> getAreas()
    {
        return areaNames;
    }

    public LinkedList<String> getCountries()
    {
        return countries;
    }

    public LinkedList<String> getUtcOffsets()
    {
        return utcOffsets;
    }

    public LinkedList<String> getLatitudes()
    {
        return latitudes;
    }

    public LinkedList<String> getLongitudes()
    {
        return longitudes;
    }

    public LinkedList<String> getPopulations()
    {
        return populations;
    }
    
    public void select(int selected)
    {
         this.selectedIndex = selected;
    }
    
    public int getSelectedIndex()
    {
        return selectedIndex;
    }

    public void setAreaNames(LinkedList<String> areaNames)
    {
        this.areaNames = areaNames;
    }

    public void setCountries(LinkedList<String> countries)
    {
        this.countries = countries;
    }

    public void setUtcOffsets(LinkedList<String> utcOffsets)
    {
        this.utcOffsets = utcOffsets;
    }

    public void setLatitudes(LinkedList<String> latitudes)
    {
        this.latitudes = latitudes;
    }

    public void setLongitudes(LinkedList<String> longitudes)
    {
        this.longitudes = longitudes;
    }

    public void setPopulations(LinkedList<String> populations)
    {
        this.populations = populations;
    }
    
    // Accessor
    public WeatherLocation getLocation()
    {
        
        // With no results or an out-of-range index, the location is returned as last filled.
        if (areaNames.size() > 0 && selectedIndex < areaNames.size() && selectedIndex >= 0)
        {
            location.setAreaName(areaNames.get(selectedIndex));
            location.setCountry(countries.get(selectedIndex));
            location.setRegion(regions.get(selectedIndex));
            location.setLatitude(latitudes.get(selectedIndex));
            location.setLongitude(longitudes.get(selectedIndex));
            location.setPopulation(populations.get(selectedIndex));
            location.setUtcOffset(utcOffsets.get(selectedIndex));
            // Builds latLong as "lat,lon", for example "51.5,-0.1", which refresh later
            // splits on the comma.
            location.setLatLong(latitudes.get(selectedIndex) + "," + longitudes.get(selectedIndex));
        }
        return location;
    }
        
    
    
    /**
     * Each list is emptied in place, so lists already handed out by the getters are emptied too.
     */
    private void clearResults()
    {
        areaNames.removeAll(areaNames);
        countries.removeAll(countries);
        regions.removeAll(regions);
        utcOffsets.removeAll(utcOffsets);
        latitudes.removeAll(latitudes);
        longitudes.removeAll(longitudes);
        populations.removeAll(populations);
    }
    
    // Fetch search results
    public void search()
    {
        // Cleared before the request, so a failed search leaves every list empty.
        clearResults();
        DocumentBuilderFactory dbf;
        DocumentBuilder db;
        Document doc;
        try
        {
            dbf = DocumentBuilderFactory.newInstance();
            // The response is plain XML; refuse DTDs so no external entities are resolved
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            db = dbf.newDocumentBuilder();
            // The query is URL-encoded as ISO-8859-1 and asks for at most 10 results with time
            // zone offsets.
            doc = db.parse(new URL(WeatherApi.SERVICE_URL + "search.ashx?q=" + URLEncoder.encode(searchText, "ISO-8859-1") +
                    "&format=xml&&timezone=yes&num_of_results=10&key=" + MelleRa.apiKey).openStream());
            NodeList results = doc.getElementsByTagName("result");
            for (int index = 0; index < results.getLength(); index++)
            {
                areaNames.add(getElementText(results.item(index), "areaName"));
                countries.add(getElementText(results.item(index), "country"));
                regions.add(getElementText(results.item(index), "region"));
                utcOffsets.add(getElementText(results.item(index), "offset"));
                latitudes.add(getElementText(results.item(index), "latitude"));
                longitudes.add(getElementText(results.item(index), "longitude"));
                populations.add(getElementText(results.item(index), "population"));
            }
        }
        catch (ParserConfigurationException | IOException | SAXException ex)
        {
        }
    }
     /**
      * A missing element yields "", so all lists keep the same length.
      */
     private String getElementText(Node node, String nodename)
    {
        try
        {
            return ((Element) node).getElementsByTagName(nodename).item(0).getTextContent();
        }
        catch (NullPointerException ex)
        {
            return "";
        }
    }
    
    
    
}
