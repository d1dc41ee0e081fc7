-- The main database (eon_db): service keys, wallpaper links, prices, licences and versions.
-- Loading it again keeps what is there. Active_users stays empty: no licence is ever made here.
CREATE TABLE IF NOT EXISTS AccesTokens (
    id INT PRIMARY KEY,
    TOKEN VARCHAR(64) NOT NULL
);
CREATE TABLE IF NOT EXISTS Wallpapers (
    id INT PRIMARY KEY,
    WALL_TYPE VARCHAR(32) NOT NULL,
    Link VARCHAR(255) NOT NULL,
    Link_status VARCHAR(16) NOT NULL
);
CREATE TABLE IF NOT EXISTS PRICES (
    id INT PRIMARY KEY,
    PRODUCT VARCHAR(32) NOT NULL,
    PRICE DOUBLE NOT NULL,
    UNIT VARCHAR(8) NOT NULL,
    YEARS INT NOT NULL
);
CREATE TABLE IF NOT EXISTS Active_users (
    UserSN VARCHAR(255) PRIMARY KEY,
    EXPIRES_ON DATE NOT NULL
);
CREATE TABLE IF NOT EXISTS APP_VER (
    id INT PRIMARY KEY,
    Version DOUBLE NOT NULL,
    Description TEXT,
    Download_Link VARCHAR(255),
    TRIAL_DAYS INT NOT NULL
);
INSERT IGNORE INTO AccesTokens (id, TOKEN) VALUES (1, 'local-weather-key');
INSERT IGNORE INTO Wallpapers (id, WALL_TYPE, Link, Link_status) VALUES
    (1, 'SUN_DAY', 'http://127.0.0.1:8765/wallpapers/SUN_DAY.png', 'ACTIVE'),
    (2, 'SUN_NIGHT', 'http://127.0.0.1:8765/wallpapers/SUN_NIGHT.png', 'ACTIVE'),
    (3, 'PARTIAL_CLOUD_DAY', 'http://127.0.0.1:8765/wallpapers/PARTIAL_CLOUD_DAY.png', 'ACTIVE'),
    (4, 'PARTIAL_CLOUD_NIGHT', 'http://127.0.0.1:8765/wallpapers/PARTIAL_CLOUD_NIGHT.png', 'ACTIVE'),
    (5, 'CLOUD_DAY', 'http://127.0.0.1:8765/wallpapers/CLOUD_DAY.png', 'ACTIVE'),
    (6, 'CLOUD_NIGHT', 'http://127.0.0.1:8765/wallpapers/CLOUD_NIGHT.png', 'ACTIVE'),
    (7, 'FOG_DAY', 'http://127.0.0.1:8765/wallpapers/FOG_DAY.png', 'ACTIVE'),
    (8, 'FOG_NIGHT', 'http://127.0.0.1:8765/wallpapers/FOG_NIGHT.png', 'ACTIVE'),
    (9, 'RAIN_DAY', 'http://127.0.0.1:8765/wallpapers/RAIN_DAY.png', 'ACTIVE'),
    (10, 'RAIN_NIGHT', 'http://127.0.0.1:8765/wallpapers/RAIN_NIGHT.png', 'ACTIVE'),
    (11, 'SLEET_DAY', 'http://127.0.0.1:8765/wallpapers/SLEET_DAY.png', 'ACTIVE'),
    (12, 'SLEET_NIGHT', 'http://127.0.0.1:8765/wallpapers/SLEET_NIGHT.png', 'ACTIVE'),
    (13, 'SNOW_DAY', 'http://127.0.0.1:8765/wallpapers/SNOW_DAY.png', 'ACTIVE'),
    (14, 'SNOW_NIGHT', 'http://127.0.0.1:8765/wallpapers/SNOW_NIGHT.png', 'ACTIVE'),
    (15, 'THUNDER_DAY', 'http://127.0.0.1:8765/wallpapers/THUNDER_DAY.png', 'ACTIVE'),
    (16, 'THUNDER_NIGHT', 'http://127.0.0.1:8765/wallpapers/THUNDER_NIGHT.png', 'ACTIVE');
INSERT IGNORE INTO PRICES (id, PRODUCT, PRICE, UNIT, YEARS) VALUES
    (1, 'EON_HD', 17.99, 'USD', 2),
    (2, 'EON_HD', 9.99, 'USD', 1),
    (3, 'EON_HD', 39.99, 'USD', 5);
INSERT IGNORE INTO APP_VER (id, Version, Description, Download_Link, TRIAL_DAYS) VALUES
    (1, 3.8, 'Weather widget with voice, CPU and drive widgets.', 'http://127.0.0.1:8765/download/eon-3.8', 14);
