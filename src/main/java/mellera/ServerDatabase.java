/*
 * Keeps one static JDBC connection to a MySQL database and runs the app's server queries over it:
 * access token, wallpaper links, prices, a license or install-date check, the latest version and
 * the trial length. Most of these write their results into static fields on MelleRa. Each method
 * that queries first calls reconnect. That closes the last statement and connection and opens a
 * fresh one, and the method then stores its own statement in the shared field so the next
 * reconnect closes it. Wallpaper changes run on one background thread that launches
 * WallpaperChanger.exe, and a change is skipped while the previous one is still running.
 */
package mellera;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;

import org.apache.commons.io.FileUtils;

public class ServerDatabase  {
    /**
     * Shared by every static method and by the wallpaper thread. Each reconnect replaces it.
     */
    private static Connection connection = null;
    /**
     * The last statement created by any query. reconnect closes it before opening a new
     * connection.
     */
    private static Statement  statement = null;
    
    /**
     * The user, password and URL come from the eon.db system properties when they are set,
     * otherwise from the defaults here.
     */
    static final  String dbUser = System.getProperty("eon.db.user", "<DB_USER>");
		static final String dbPassword = System.getProperty("eon.db.password", "<DB_PASSWORD>");
		static final String dbName = "eon_db";
                static final String jdbcDriver = "com.mysql.jdbc.Driver";
		static final String jdbcUrl = System.getProperty("eon.db.url", "jdbc:mysql://db.example/" + dbName);
    /**
     * Starts as an unstarted thread, so isAlive is false and the first wallpaper change runs. Each
     * started change then replaces it.
     */
    private static Thread wallpaperThread = new Thread();
    
    /**
     * Loads the driver class and opens the connection. It returns true or throws, and it does not
     * close a connection that is already open.
     */
    public static boolean connect() throws  ClassNotFoundException, SQLException
    {
        boolean rez = true;
        Class.forName(jdbcDriver);
        connection = DriverManager.getConnection(jdbcUrl, dbUser, dbPassword);
        return rez;
    }
    
    /**
     * Closes the previous statement and, if still open, the connection, then opens a new one. The
     * result is always true; errors surface only as exceptions.
     */
    public static boolean reconnect() throws  SQLException, ClassNotFoundException {
        boolean rez = true;
        if (statement!=null)
            statement.close();
            if (connection!=null)
                if (!connection.isClosed())
                    connection.close();
            Class.forName(jdbcDriver);
            connection = DriverManager.getConnection(jdbcUrl, dbUser, dbPassword);
        
        return rez;
    }
    
    public boolean loadAccessToken () throws SQLException, ClassNotFoundException {
        reconnect();
        boolean rez = true;
        statement = connection.createStatement();
        String sql = "SELECT * FROM AccesTokens";
        ResultSet rs = statement.executeQuery(sql);
        LinkedList<String> apiKeys = new LinkedList<>();
        while (rs.next()) {
            String token = rs.getString("TOKEN");
            apiKeys.add(token);
        }
        rs.close();
        // Picks one token at random, with inclusive bounds: three rows give randomInt(0,2), which
        // returns 0, 1 or 2. With no rows, randomInt(0,-1) returns 0 and get(0) throws
        // IndexOutOfBoundsException.
        MelleRa.apiKey = apiKeys.get(randomInt(0,apiKeys.size()-1));
        return rez;
    }
    
    public static void changeWallpaper(final String wall_type, final String day_night, final int mode) throws SQLException, ClassNotFoundException
    {
        // reconnect runs on the caller's thread even when a change is already running and this
        // call is then ignored.
        reconnect();
        if (!wallpaperThread.isAlive()) {
            Runnable runnable = new Runnable() {
            public void run() {
                try {
                     String[] command = new String [3];
                    command[0] = "WallpaperChanger.exe";
                    command[2] = mode+"";
                    String sql = "SELECT * FROM Wallpapers WHERE WALL_TYPE=?  AND Link_status = 'ACTIVE'";
                    PreparedStatement query = connection.prepareStatement(sql);
                    // The table key joins both arguments with an underscore: wall_type A and
                    // day_night B query A_B.
                    query.setString(1, wall_type + "_" + day_night);
                    statement = query;
                    ResultSet rs = query.executeQuery();
                    LinkedList<String> links = new LinkedList<>();
                    LinkedList<Integer> ids = new LinkedList<>();
                    while (rs.next()) {
                    String token = rs.getString("Link");
                        links.add(token);
                        ids.add(rs.getInt("id"));
                    }
                    rs.close();
                    if (links.size() > 0) {
                        int rand = randomInt(0, links.size()-1);
                        String link = links.get(rand);
                        String fileName = new File(link).getName();
                        File weather_wall_dir = new File (MelleRa.appDataDirectory.getAbsolutePath()+"\\WALLPAPERS\\"+wall_type+"\\"+day_night);
                        if (!weather_wall_dir.exists()) weather_wall_dir.mkdirs();
                        File newWall = new File(MelleRa.appDataDirectory.getAbsolutePath()+"\\WALLPAPERS\\"+wall_type+"\\"+day_night+"\\"+fileName);
                        // A link not yet cached is downloaded, and the file is passed. If the file
                        // already exists, its folder is passed instead, so the first argument is
                        // either a file or a directory.
                        if (!newWall.exists()) {
                            FileUtils.copyURLToFile(new URL(link), newWall);
                            command[1] =  newWall.getAbsolutePath();
                        }
                        else {
                           command[1] = weather_wall_dir.getAbsolutePath();
                        }
                        // The arguments are the path, then the mode. waitFor keeps this thread
                        // alive until the tool exits, which blocks further changes until then.
                        Process p = Runtime.getRuntime().exec(command);
                        p.waitFor();
                    }
                }
                catch (SQLException | IOException | InterruptedException ex) {
                    // Errors are logged and reported on the JavaFX thread because the offline
                    // label is a UI control and this code runs on the wallpaper thread.
                    Platform.runLater(new Runnable() {

                        @Override
                        public void run() {
                            Logger.getLogger(ServerDatabase.class.getName()).log(Level.SEVERE, null, ex);
                            MelleRa.mainWindow.OFFLINE_LABEL.setText("ExampleCorp cannot be reached.");
                            MelleRa.mainWindow.OFFLINE_LABEL.setVisible(true);
                        }
                    });
                }
            }
            };
            wallpaperThread = new Thread(runnable);
            wallpaperThread.setName("Change wallpaper");
            wallpaperThread.start();
        }
    }
    /**
     * Works like changeWallpaper but without the database. It passes the folder
     * wallpaperPath\wall_type\day_night, in quotes, plus image_pos to WallpaperChanger.exe, under
     * the same single-thread rule.
     */
    public static void changeLocalWallpaper (final String wall_type, final String day_night, final int image_pos) {
        if (!wallpaperThread.isAlive()) {
            Runnable runnable = new Runnable() {
                public void run() {
                    String basePath = MelleRa.settings.wallpaperPath;
                    // Ensures one separator before the subfolders: a base ending in Walls becomes
                    // Walls\, so the argument reads Walls\type\daynight.
                    if (!basePath.endsWith("\\")) basePath +="\\";

                    try {
                        String[] command = new String [3];
                        command[0] = "WallpaperChanger.exe";
                        command[2] = image_pos+"";
                        command[1] =  "\""+basePath+wall_type+"\\"+day_night+"\"";
                                                
                        Process p = Runtime.getRuntime().exec(command);
                        p.waitFor();
                    } catch (Exception ex) {    
                        Logger.getLogger(ServerDatabase.class.getName()).log(Level.SEVERE, null, ex);
                    }  
                }
            };
            wallpaperThread = new Thread(runnable);
            wallpaperThread.setName("Change wallpaper");
            wallpaperThread.start();
        }
    }
    
    public static void loadPrices()
            throws SQLException, ClassNotFoundException
    {
        reconnect();
        statement = connection.createStatement();
        String sql = "SELECT * FROM PRICES WHERE PRODUCT='EON_HD'";
        ResultSet rs = statement.executeQuery(sql);
        while (rs.next()) {
             // The constructor values are replaced at once by the row's PRICE, UNIT and YEARS.
             Price pr = new Price(1.0,"USD",1);
             pr.setPrice(rs.getDouble("PRICE"));
             pr.setCurrency(rs.getString("UNIT"));
             pr.setYears(rs.getInt("YEARS"));
             MelleRa.activationPlans.add(pr);
             // The list is sorted after each row, so it stays in Price's natural order. Rows are
             // appended to whatever the list already holds.
             Collections.sort(MelleRa.activationPlans);
        }
        rs.close();
    }
    
    public static int randomInt (final int min, final int max) {
            // Inclusive on both ends: Math.random is in [0,1), so min 1 and max 3 give 1 plus 0 to
            // 2. If max is min minus 1, the range is 0 and min is returned.
            return min + (int)(Math.random() * ((max - min) + 1));
    }
    /**
     * Returns 2 when a matching Active_users row has not expired and 3 when it has. With no match,
     * it returns 0 or 1 from the install-date countdown. The date to display goes to
     * MelleRa.lastWeatherText.
     */
    public static int checkLicense () throws SQLException, ClassNotFoundException {
        reconnect();
        
        int rez = 0;
        java.sql.Date Expiration_date = null;
        java.sql.Date ServerDate = DatabaseHelper.fetchServerDate();
        
        String sql = "SELECT * FROM Active_users WHERE UserSN=? OR UserSN=?";
        PreparedStatement query = connection.prepareStatement(sql);
        // A row matches on either MelleRa.currentLocation or MelleRa.userIdentifier, both compared
        // as text.
        query.setString(1, String.valueOf(MelleRa.currentLocation));
        query.setString(2, String.valueOf(MelleRa.userIdentifier));
        statement = query;
        ResultSet rs = query.executeQuery();
        
        while (rs.next()) {
            Expiration_date = rs.getDate("EXPIRES_ON");
            rez = 2;
            // With several rows, the last one read decides both the result and the stored date.
            if (ServerDate.after(Expiration_date)) rez = 3;
            Collections.sort(MelleRa.activationPlans);
            SimpleDateFormat dt1 = new SimpleDateFormat("dd.MM.yyyy");
            MelleRa.lastWeatherText = dt1.format(Expiration_date);
        }
        rs.close();
        
        if (rez == 0) {
            Timestamp installTime = DatabaseHelper.fetchInstallDate();
            Calendar installTimeCalendar = Calendar.getInstance();
            if (installTime != null)
            {
                installTimeCalendar.setTimeInMillis(installTime.getTime());
                // The countdown adds refreshIntervalMinutes days to the install date. With 30 and
                // 12 days elapsed, retryCount is 18 and the result is 0. With 30 or more days
                // elapsed, retryCount is set to 0 and the result is 1.
                installTimeCalendar.add(Calendar.DATE, MelleRa.refreshIntervalMinutes);
                MelleRa.lastWeatherText = new SimpleDateFormat ("yyyy-MM-dd").format(installTimeCalendar.getTime());
                MelleRa.retryCount = MelleRa.refreshIntervalMinutes - DatabaseHelper.daysBetween(new Date(installTime.getTime()), ServerDate);
                
                if (MelleRa.retryCount >0) 
                    rez =0;
                else
                {
                    MelleRa.retryCount = 0;
                    rez=1;
                }
            }
            else {
                // With no install date yet, one is saved now and the full count starts. The L
                // suffix keeps 30 times 86400000, about 2.6 billion, from overflowing int.
                MelleRa.lastWeatherText =   new SimpleDateFormat ("yyyy-MM-dd").format(ServerDate.getTime() + MelleRa.refreshIntervalMinutes * 86400000L);
                DatabaseHelper.saveInstallDate();
                MelleRa.retryCount = MelleRa.refreshIntervalMinutes;
                rez = 0;
            }
            
        }
        return rez;
    }
    
    public static String[] getLatestVersion()
    throws SQLException, ClassNotFoundException {
        reconnect();
        // The entries stay empty strings when the table has no rows. The version is the double's
        // text, e.g. 3.8.
        String[] rez = {"","",""};
        statement = connection.createStatement();
        String sql = "SELECT * FROM APP_VER WHERE id=(SELECT max(id) FROM APP_VER)";
        ResultSet rs = statement.executeQuery(sql);
        while (rs.next()) {
            rez[0] = rs.getString("Description");
            rez[1] = rs.getString("Download_Link");
            rez[2] = rs.getDouble("Version")+"";
        }
        rs.close();
        return rez;
    }
    
    public static void loadTrialDays() throws SQLException, ClassNotFoundException {
        // in case of query error
        MelleRa.refreshIntervalMinutes = 30; 
        reconnect();
        statement = connection.createStatement();
        // Only rows whose Version equals 3.8 are read. With several, the last one sets the value;
        // with none, the default of 30 stays.
        String sql = "SELECT * FROM APP_VER WHERE Version = 3.8";
        ResultSet rs = statement.executeQuery(sql);
        while (rs.next()) {
            MelleRa.refreshIntervalMinutes = rs.getInt("TRIAL_DAYS");
        }
        rs.close();
    }
}
