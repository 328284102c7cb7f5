-- Schema of the database bundled with the app (assets/databases/torlano.db, WebServicesConfig.DATABASE_NAME).
-- Built by the pom through sqlite-jdbc; tables and columns as the DAOs' createTable write them.
CREATE TABLE android_metadata (locale TEXT DEFAULT 'fr_FR');
INSERT INTO android_metadata VALUES ('fr_FR');
PRAGMA user_version = 4;
