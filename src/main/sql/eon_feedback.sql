-- The feedback database (eon_feedback): what is known about each copy, the users' answers and the
-- voice commands. Loading it again keeps what is there, install dates included.
CREATE TABLE IF NOT EXISTS Users (
    UserSN VARCHAR(255) PRIMARY KEY,
    INSTALL_DATE TIMESTAMP NULL,
    COPY_STATUS VARCHAR(32),
    USAGE_COUNT INT NULL,
    BUY_INTENT INT NOT NULL DEFAULT 0,
    LOCATION VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS System_info (
    UserSN VARCHAR(255) NOT NULL,
    LABEL VARCHAR(64) NOT NULL,
    VALUE VARCHAR(255),
    PRIMARY KEY (UserSN, LABEL)
);
CREATE TABLE IF NOT EXISTS Feedback (
    id INT AUTO_INCREMENT PRIMARY KEY,
    UserSN VARCHAR(255) NOT NULL,
    TEXT VARCHAR(255) NOT NULL,
    CREATED TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP
);
-- KIND 0 speaks the weather of the card in SLOT (2 is the centre); KIND 1 speaks forecast day SLOT.
CREATE TABLE IF NOT EXISTS Voice_commands (
    id INT PRIMARY KEY,
    KIND INT NOT NULL,
    NAME VARCHAR(64) NOT NULL,
    PHRASE VARCHAR(128) NOT NULL,
    SLOT INT NOT NULL,
    ORDER_NR INT NOT NULL
);
INSERT IGNORE INTO Voice_commands (id, KIND, NAME, PHRASE, SLOT, ORDER_NR) VALUES
    (1, 0, 'Weather', 'what is the weather', 2, 1),
    (2, 1, 'Today', 'weather today', 1, 2),
    (3, 1, 'Tomorrow', 'weather tomorrow', 2, 3);
