package mellera;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.temporal.ChronoUnit;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The feedback database: what is known about each copy (install date, copy status, starts, system
 * info, location, buy intents), the users' feedback texts and the voice commands. A copy is
 * keyed by MelleRa.userIdentifier.
 */
public class DatabaseHelper {

    static final String dbUrl = System.getProperty("eon.feedback.url", "jdbc:mysql://db.example/eon_feedback");
    static final String dbUser = System.getProperty("eon.feedback.user", "<DB_USER>");
    static final String dbPassword = System.getProperty("eon.feedback.password", "<DB_PASSWORD>");

    public static boolean connected = false;
    private static Connection connection = null;

    public static boolean connect() throws ClassNotFoundException, SQLException {
        Class.forName(ServerDatabase.jdbcDriver);
        connection = DriverManager.getConnection(dbUrl, dbUser, dbPassword);
        connected = true;
        return connected;
    }

    private static PreparedStatement prepare(String sql, Object... values) throws SQLException {
        if (!connected) {
            try {
                connect();
            } catch (ClassNotFoundException ex) {
                throw new SQLException(ex);
            }
        }
        PreparedStatement query = connection.prepareStatement(sql);
        for (int i = 0; i < values.length; i++) {
            query.setObject(i + 1, values[i]);
        }
        return query;
    }

    private static <T> T queryValue(Class<T> type, String sql, Object... values) throws SQLException {
        try (PreparedStatement query = prepare(sql, values); ResultSet rs = query.executeQuery()) {
            return rs.next() ? rs.getObject(1, type) : null;
        }
    }

    /**
     * The first value the query gives, or fallback when it gives none or fails (logged).
     */
    private static <T> T queryValueOr(T fallback, Class<T> type, String sql, Object... values) {
        try {
            T value = queryValue(type, sql, values);
            return value != null ? value : fallback;
        } catch (SQLException ex) {
            Logger.getLogger(DatabaseHelper.class.getName()).log(Level.SEVERE, null, ex);
            return fallback;
        }
    }

    /**
     * Writes values; a failure is logged, since the program goes on without its feedback.
     */
    private static void update(String sql, Object... values) {
        try (PreparedStatement query = prepare(sql, values)) {
            query.executeUpdate();
        } catch (SQLException ex) {
            Logger.getLogger(DatabaseHelper.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Today as the server counts it, or null when the server cannot be reached.
     */
    public static Date fetchServerDate() {
        return queryValueOr(null, Date.class, "SELECT CURDATE()");
    }

    public static Timestamp currentTimestamp() {
        return queryValueOr(null, Timestamp.class, "SELECT CURRENT_TIMESTAMP()");
    }

    /**
     * The day this copy first started, or null before it is saved.
     */
    public static Timestamp fetchInstallDate() throws SQLException {
        return queryValue(Timestamp.class, "SELECT INSTALL_DATE FROM Users WHERE UserSN=?", MelleRa.userIdentifier);
    }

    public static void saveInstallDate() throws SQLException {
        try (PreparedStatement query = prepare("INSERT INTO Users (UserSN, INSTALL_DATE) VALUES (?, CURRENT_TIMESTAMP) "
                + "ON DUPLICATE KEY UPDATE INSTALL_DATE=CURRENT_TIMESTAMP", MelleRa.userIdentifier)) {
            query.executeUpdate();
        }
    }

    /**
     * Calendar days from one date to the other; negative when the second is earlier.
     */
    public static int daysBetween(Date from, Date to) {
        return (int) ChronoUnit.DAYS.between(from.toLocalDate(), to.toLocalDate());
    }

    public static void saveCopyStatus(String status) {
        update("INSERT INTO Users (UserSN, COPY_STATUS) VALUES (?, ?) ON DUPLICATE KEY UPDATE COPY_STATUS=VALUES(COPY_STATUS)",
                MelleRa.userIdentifier, status);
    }

    /**
     * Sets MelleRa.usageCount to this copy's number of starts, -1 when none was recorded yet.
     */
    public static void loadUsageCount() {
        MelleRa.usageCount = queryValueOr(-1, Integer.class, "SELECT USAGE_COUNT FROM Users WHERE UserSN=?", MelleRa.userIdentifier);
    }

    /**
     * Records the first start and the machine's system info.
     */
    public static void insertSystemInfo() {
        update("INSERT INTO Users (UserSN, USAGE_COUNT) VALUES (?, 1) ON DUPLICATE KEY UPDATE USAGE_COUNT=1", MelleRa.userIdentifier);
        saveSystemInfo();
    }

    /**
     * Counts one more start and refreshes the machine's system info.
     */
    public static void updateSystemInfo() {
        update("UPDATE Users SET USAGE_COUNT=USAGE_COUNT+1 WHERE UserSN=?", MelleRa.userIdentifier);
        saveSystemInfo();
    }

    private static void saveSystemInfo() {
        for (Object entry : MelleRa.cityCache.entrySet()) {
            Map.Entry info = (Map.Entry) entry;
            update("REPLACE INTO System_info (UserSN, LABEL, VALUE) VALUES (?, ?, ?)",
                    MelleRa.userIdentifier, info.getKey(), info.getValue());
        }
    }

    /**
     * Stores the home city, or the centre city when no card is home.
     */
    public static void saveUserLocation() {
        WeatherLocation location = MelleRa.mainWindow.getSelectedCity().getSearch().getLocation();
        update("INSERT INTO Users (UserSN, LOCATION) VALUES (?, ?) ON DUPLICATE KEY UPDATE LOCATION=VALUES(LOCATION)",
                MelleRa.userIdentifier, location.getCityName() + ", " + location.getCountry() + " (" + location.getLatLong() + ")");
    }

    public static void saveFeedbackText(String text) {
        update("INSERT INTO Feedback (UserSN, TEXT) VALUES (?, ?)", MelleRa.userIdentifier, text);
    }

    public static void incrementBuyIntent() {
        update("INSERT INTO Users (UserSN, BUY_INTENT) VALUES (?, 1) ON DUPLICATE KEY UPDATE BUY_INTENT=BUY_INTENT+1",
                MelleRa.userIdentifier);
    }

    /**
     * The address this machine connects from, as the database server sees it.
     */
    public static String getClientIp() {
        return queryValueOr("", String.class, "SELECT SUBSTRING_INDEX(USER(), '@', -1)");
    }

    /**
     * Adds every voice command the server knows to MelleRa.voiceCommands.
     */
    public static void loadVoiceCommands() {
        try (PreparedStatement query = prepare("SELECT * FROM Voice_commands ORDER BY ORDER_NR"); ResultSet rs = query.executeQuery()) {
            while (rs.next()) {
                VoiceCommand command = new VoiceCommand();
                command.setId(rs.getInt("id"));
                command.setKind(rs.getInt("KIND"));
                command.setName(rs.getString("NAME"));
                command.setPhrase(rs.getString("PHRASE"));
                command.setSlot(rs.getInt("SLOT"));
                command.setOrder(rs.getInt("ORDER_NR"));
                MelleRa.addVoiceCommand(command);
            }
        } catch (SQLException ex) {
            Logger.getLogger(DatabaseHelper.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
