-- The song server stand-in's new-song and hit charts: built into newsong.sql.
CREATE TABLE newsong2(SongNo TEXT, Jemok TEXT, SinName TEXT, JemokGB2 TEXT, SinNameGB2 TEXT, Country INTEGER, FileType INTEGER, Licence INTEGER, ranking INTEGER);
CREATE TABLE newsong3 AS SELECT * FROM newsong2;
CREATE TABLE newsong4 AS SELECT * FROM newsong2;
CREATE TABLE billboard1 AS SELECT * FROM newsong2;
CREATE TABLE billboard2 AS SELECT * FROM newsong2;
CREATE TABLE billboard3 AS SELECT * FROM newsong2;
CREATE TABLE billboard4 AS SELECT * FROM newsong2;
INSERT INTO newsong2 VALUES
('56789', '晴天', '周杰倫', '', '周杰伦', 2, 4, 1, 0),
('67890', '稻香', '周杰倫', '', '周杰伦', 2, 6, 1, 0);
INSERT INTO newsong3 VALUES
('34567', '家後', '江蕙', '家后', '', 1, 1, 1, 0),
('34568', '酒後的心聲', '江蕙', '酒后的心声', '', 1, 2, 1, 0);
INSERT INTO newsong4 VALUES
('70001', 'Yesterday', 'The Beatles', '', '', 7, 0, 1, 0);
INSERT INTO billboard1 VALUES
('12345', '月亮代表我的心', '鄧麗君', '', '邓丽君', 2, 1, 1, 95),
('56790', '千里之外', '周杰倫.費玉清', '', '周杰伦.费玉清', 2, 5, 1, 98),
('23456m', '甜蜜蜜', '鄧麗君', '', '邓丽君', 2, 2, 1, 90);
INSERT INTO billboard2 VALUES
('34567', '家後', '江蕙', '家后', '', 1, 1, 1, 97),
('123m', '愛拼才會贏', '葉啟田', '爱拼才会赢', '叶启田', 1, 3, 1, 99);
INSERT INTO billboard3 VALUES
('70001', 'Yesterday', 'The Beatles', '', '', 7, 0, 1, 92),
('70002', 'Let It Be', 'The Beatles', '', '', 7, 1, 1, 88);
INSERT INTO billboard4 VALUES
('80001', '川の流れのように', '美空ひばり', '', '', 8, 2, 1, 80);

CREATE TABLE UpdateChk(idx INTEGER, timestamp TEXT);
INSERT INTO UpdateChk VALUES (1, '20261201120000');
