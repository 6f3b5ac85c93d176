-- Timetable database source for RTT_Kol_Db: Kolkata suburban stations, local trains and their stops.
PRAGMA user_version = 39;
BEGIN TRANSACTION;
DROP TABLE IF EXISTS android_metadata;
DROP TABLE IF EXISTS station_table;
DROP TABLE IF EXISTS train_table;
DROP TABLE IF EXISTS route_table;
DROP TABLE IF EXISTS db_information;
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE station_table (_id INTEGER PRIMARY KEY, stationName TEXT, stationCode TEXT);
CREATE TABLE train_table (_id INTEGER PRIMARY KEY, trainNO INTEGER, trainName TEXT, sun INTEGER, mon INTEGER, tue INTEGER, wed INTEGER, thu INTEGER, fri INTEGER, sat INTEGER);
CREATE TABLE route_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, trainId INTEGER, stationId INTEGER, arrival TEXT, datePlus INTEGER);
CREATE TABLE db_information (dbver INTEGER);
INSERT INTO db_information VALUES (1767225600000);

INSERT INTO station_table (_id, stationName, stationCode) VALUES
  (1, 'Howrah', 'HWH'),
  (2, 'Liluah', 'LLH'),
  (3, 'Belur', 'BEQ'),
  (4, 'Bally', 'BLY'),
  (5, 'Uttarpara', 'UPA'),
  (6, 'Konnagar', 'KOG'),
  (7, 'Rishra', 'RIS'),
  (8, 'Serampore', 'SRP'),
  (9, 'Sheoraphuli', 'SHE'),
  (10, 'Chandannagar', 'CGR'),
  (11, 'Chinsurah', 'CNS'),
  (12, 'Bandel', 'BDC'),
  (13, 'Sealdah', 'SDAH'),
  (14, 'Bidhannagar Road', 'BNXR'),
  (15, 'Dum Dum', 'DDJ'),
  (16, 'Belgharia', 'BLH'),
  (17, 'Agarpara', 'AGP'),
  (18, 'Sodepur', 'SEP'),
  (19, 'Khardaha', 'KDH'),
  (20, 'Barrackpore', 'BP'),
  (21, 'Shyamnagar', 'SNR'),
  (22, 'Naihati', 'NH');

INSERT INTO train_table (_id, trainNO, trainName, sun, mon, tue, wed, thu, fri, sat) VALUES
  (1, 37211, 'HWH-BDC LOCAL', 1, 1, 1, 1, 1, 1, 1),
  (2, 37215, 'HWH-BDC LOCAL', 0, 1, 1, 1, 1, 1, 1),
  (3, 37311, 'HWH-SHE LOCAL', 1, 1, 1, 1, 1, 1, 1),
  (4, 37233, 'HWH-BDC LOCAL', 1, 1, 1, 1, 1, 1, 1),
  (5, 37259, 'HWH-BDC LOCAL', 1, 1, 1, 1, 1, 1, 1),
  (6, 37212, 'BDC-HWH LOCAL', 1, 1, 1, 1, 1, 1, 1),
  (7, 37216, 'BDC-HWH LOCAL', 1, 1, 1, 1, 1, 1, 1),
  (8, 37222, 'BDC-HWH LOCAL', 1, 1, 1, 1, 1, 1, 1),
  (9, 37236, 'BDC-HWH LOCAL', 1, 1, 1, 1, 1, 1, 1),
  (10, 37250, 'BDC-HWH LOCAL', 1, 1, 1, 1, 1, 1, 1),
  (11, 31411, 'SDAH-NH LOCAL', 1, 1, 1, 1, 1, 1, 1),
  (12, 31415, 'SDAH-NH LOCAL', 1, 1, 1, 1, 1, 1, 1),
  (13, 31421, 'SDAH-NH LOCAL', 1, 1, 1, 1, 1, 1, 1),
  (14, 31437, 'SDAH-NH LOCAL', 1, 1, 1, 1, 1, 1, 1),
  (15, 31449, 'SDAH-NH LOCAL', 1, 1, 1, 1, 1, 1, 1),
  (16, 31412, 'NH-SDAH LOCAL', 1, 1, 1, 1, 1, 1, 1),
  (17, 31416, 'NH-SDAH LOCAL', 1, 1, 1, 1, 1, 1, 1),
  (18, 31424, 'NH-SDAH LOCAL', 1, 1, 1, 1, 1, 1, 1),
  (19, 31438, 'NH-SDAH LOCAL', 1, 1, 1, 1, 1, 1, 1),
  (20, 31450, 'NH-SDAH LOCAL', 1, 1, 1, 1, 1, 1, 1);

INSERT INTO route_table (trainId, stationId, arrival, datePlus) VALUES
  (1, 1, '05:10', 0),
  (1, 2, '05:16', 0),
  (1, 3, '05:19', 0),
  (1, 4, '05:23', 0),
  (1, 5, '05:26', 0),
  (1, 6, '05:31', 0),
  (1, 7, '05:34', 0),
  (1, 8, '05:38', 0),
  (1, 9, '05:42', 0),
  (1, 10, '05:53', 0),
  (1, 11, '05:58', 0),
  (1, 12, '06:04', 0);

INSERT INTO route_table (trainId, stationId, arrival, datePlus) VALUES
  (2, 1, '07:25', 0),
  (2, 2, '07:31', 0),
  (2, 3, '07:34', 0),
  (2, 4, '07:38', 0),
  (2, 5, '07:41', 0),
  (2, 6, '07:46', 0),
  (2, 7, '07:49', 0),
  (2, 8, '07:53', 0),
  (2, 9, '07:57', 0),
  (2, 10, '08:08', 0),
  (2, 11, '08:13', 0),
  (2, 12, '08:19', 0);

INSERT INTO route_table (trainId, stationId, arrival, datePlus) VALUES
  (3, 1, '08:20', 0),
  (3, 2, '08:26', 0),
  (3, 3, '08:29', 0),
  (3, 4, '08:33', 0),
  (3, 5, '08:36', 0),
  (3, 6, '08:41', 0),
  (3, 7, '08:44', 0),
  (3, 8, '08:48', 0),
  (3, 9, '08:52', 0);

INSERT INTO route_table (trainId, stationId, arrival, datePlus) VALUES
  (4, 1, '17:45', 0),
  (4, 2, '17:51', 0),
  (4, 3, '17:54', 0),
  (4, 4, '17:58', 0),
  (4, 5, '18:01', 0),
  (4, 6, '18:06', 0),
  (4, 7, '18:09', 0),
  (4, 8, '18:13', 0),
  (4, 9, '18:17', 0),
  (4, 10, '18:28', 0),
  (4, 11, '18:33', 0),
  (4, 12, '18:39', 0);

INSERT INTO route_table (trainId, stationId, arrival, datePlus) VALUES
  (5, 1, '23:40', 0),
  (5, 2, '23:46', 0),
  (5, 3, '23:49', 0),
  (5, 4, '23:53', 0),
  (5, 5, '23:56', 0),
  (5, 6, '00:01', 1),
  (5, 7, '00:04', 1),
  (5, 8, '00:08', 1),
  (5, 9, '00:12', 1),
  (5, 10, '00:23', 1),
  (5, 11, '00:28', 1),
  (5, 12, '00:34', 1);

INSERT INTO route_table (trainId, stationId, arrival, datePlus) VALUES
  (6, 12, '04:45', 0),
  (6, 11, '04:51', 0),
  (6, 10, '04:56', 0),
  (6, 9, '05:07', 0),
  (6, 8, '05:11', 0),
  (6, 7, '05:15', 0),
  (6, 6, '05:18', 0),
  (6, 5, '05:23', 0),
  (6, 4, '05:26', 0),
  (6, 3, '05:30', 0),
  (6, 2, '05:33', 0),
  (6, 1, '05:39', 0);

INSERT INTO route_table (trainId, stationId, arrival, datePlus) VALUES
  (7, 12, '06:50', 0),
  (7, 11, '06:56', 0),
  (7, 10, '07:01', 0),
  (7, 9, '07:12', 0),
  (7, 8, '07:16', 0),
  (7, 7, '07:20', 0),
  (7, 6, '07:23', 0),
  (7, 5, '07:28', 0),
  (7, 4, '07:31', 0),
  (7, 3, '07:35', 0),
  (7, 2, '07:38', 0),
  (7, 1, '07:44', 0);

INSERT INTO route_table (trainId, stationId, arrival, datePlus) VALUES
  (8, 12, '09:30', 0),
  (8, 11, '09:36', 0),
  (8, 10, '09:41', 0),
  (8, 9, '09:52', 0),
  (8, 8, '09:56', 0),
  (8, 7, '10:00', 0),
  (8, 6, '10:03', 0),
  (8, 5, '10:08', 0),
  (8, 4, '10:11', 0),
  (8, 3, '10:15', 0),
  (8, 2, '10:18', 0),
  (8, 1, '10:24', 0);

INSERT INTO route_table (trainId, stationId, arrival, datePlus) VALUES
  (9, 12, '14:10', 0),
  (9, 11, '14:16', 0),
  (9, 10, '14:21', 0),
  (9, 9, '14:32', 0),
  (9, 8, '14:36', 0),
  (9, 7, '14:40', 0),
  (9, 6, '14:43', 0),
  (9, 5, '14:48', 0),
  (9, 4, '14:51', 0),
  (9, 3, '14:55', 0),
  (9, 2, '14:58', 0),
  (9, 1, '15:04', 0);

INSERT INTO route_table (trainId, stationId, arrival, datePlus) VALUES
  (10, 12, '19:20', 0),
  (10, 11, '19:26', 0),
  (10, 10, '19:31', 0),
  (10, 9, '19:42', 0),
  (10, 8, '19:46', 0),
  (10, 7, '19:50', 0),
  (10, 6, '19:53', 0),
  (10, 5, '19:58', 0),
  (10, 4, '20:01', 0),
  (10, 3, '20:05', 0),
  (10, 2, '20:08', 0),
  (10, 1, '20:14', 0);

INSERT INTO route_table (trainId, stationId, arrival, datePlus) VALUES
  (11, 13, '04:15', 0),
  (11, 14, '04:20', 0),
  (11, 15, '04:24', 0),
  (11, 16, '04:29', 0),
  (11, 17, '04:32', 0),
  (11, 18, '04:35', 0),
  (11, 19, '04:39', 0),
  (11, 20, '04:45', 0),
  (11, 21, '04:55', 0),
  (11, 22, '05:05', 0);

INSERT INTO route_table (trainId, stationId, arrival, datePlus) VALUES
  (12, 13, '07:05', 0),
  (12, 14, '07:10', 0),
  (12, 15, '07:14', 0),
  (12, 16, '07:19', 0),
  (12, 17, '07:22', 0),
  (12, 18, '07:25', 0),
  (12, 19, '07:29', 0),
  (12, 20, '07:35', 0),
  (12, 21, '07:45', 0),
  (12, 22, '07:55', 0);

INSERT INTO route_table (trainId, stationId, arrival, datePlus) VALUES
  (13, 13, '10:40', 0),
  (13, 14, '10:45', 0),
  (13, 15, '10:49', 0),
  (13, 16, '10:54', 0),
  (13, 17, '10:57', 0),
  (13, 18, '11:00', 0),
  (13, 19, '11:04', 0),
  (13, 20, '11:10', 0),
  (13, 21, '11:20', 0),
  (13, 22, '11:30', 0);

INSERT INTO route_table (trainId, stationId, arrival, datePlus) VALUES
  (14, 13, '17:20', 0),
  (14, 14, '17:25', 0),
  (14, 15, '17:29', 0),
  (14, 16, '17:34', 0),
  (14, 17, '17:37', 0),
  (14, 18, '17:40', 0),
  (14, 19, '17:44', 0),
  (14, 20, '17:50', 0),
  (14, 21, '18:00', 0),
  (14, 22, '18:10', 0);

INSERT INTO route_table (trainId, stationId, arrival, datePlus) VALUES
  (15, 13, '22:30', 0),
  (15, 14, '22:35', 0),
  (15, 15, '22:39', 0),
  (15, 16, '22:44', 0),
  (15, 17, '22:47', 0),
  (15, 18, '22:50', 0),
  (15, 19, '22:54', 0),
  (15, 20, '23:00', 0),
  (15, 21, '23:10', 0),
  (15, 22, '23:20', 0);

INSERT INTO route_table (trainId, stationId, arrival, datePlus) VALUES
  (16, 22, '05:00', 0),
  (16, 21, '05:10', 0),
  (16, 20, '05:20', 0),
  (16, 19, '05:26', 0),
  (16, 18, '05:30', 0),
  (16, 17, '05:33', 0),
  (16, 16, '05:36', 0),
  (16, 15, '05:41', 0),
  (16, 14, '05:45', 0),
  (16, 13, '05:50', 0);

INSERT INTO route_table (trainId, stationId, arrival, datePlus) VALUES
  (17, 22, '08:10', 0),
  (17, 21, '08:20', 0),
  (17, 20, '08:30', 0),
  (17, 19, '08:36', 0),
  (17, 18, '08:40', 0),
  (17, 17, '08:43', 0),
  (17, 16, '08:46', 0),
  (17, 15, '08:51', 0),
  (17, 14, '08:55', 0),
  (17, 13, '09:00', 0);

INSERT INTO route_table (trainId, stationId, arrival, datePlus) VALUES
  (18, 22, '12:25', 0),
  (18, 21, '12:35', 0),
  (18, 20, '12:45', 0),
  (18, 19, '12:51', 0),
  (18, 18, '12:55', 0),
  (18, 17, '12:58', 0),
  (18, 16, '13:01', 0),
  (18, 15, '13:06', 0),
  (18, 14, '13:10', 0),
  (18, 13, '13:15', 0);

INSERT INTO route_table (trainId, stationId, arrival, datePlus) VALUES
  (19, 22, '16:40', 0),
  (19, 21, '16:50', 0),
  (19, 20, '17:00', 0),
  (19, 19, '17:06', 0),
  (19, 18, '17:10', 0),
  (19, 17, '17:13', 0),
  (19, 16, '17:16', 0),
  (19, 15, '17:21', 0),
  (19, 14, '17:25', 0),
  (19, 13, '17:30', 0);

INSERT INTO route_table (trainId, stationId, arrival, datePlus) VALUES
  (20, 22, '20:55', 0),
  (20, 21, '21:05', 0),
  (20, 20, '21:15', 0),
  (20, 19, '21:21', 0),
  (20, 18, '21:25', 0),
  (20, 17, '21:28', 0),
  (20, 16, '21:31', 0),
  (20, 15, '21:36', 0),
  (20, 14, '21:40', 0),
  (20, 13, '21:45', 0);

COMMIT;
