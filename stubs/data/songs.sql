-- The song server stand-in's songs and singers: built into 2pM.sql and queried for tmphone.php.
CREATE TABLE HanSong(SongNo TEXT PRIMARY KEY, Jemok TEXT, JemokGB2 TEXT, JemokBIG5 TEXT,
    SinName TEXT, SinNameGB2 TEXT, SinName2 TEXT, SinName3 TEXT, SinName4 TEXT,
    Country INTEGER, FileType INTEGER, wordNo INTEGER, Licence INTEGER,
    Zhu1 TEXT, Zhu2 TEXT, Zhu3 TEXT, Zhu4 TEXT, Phi1 TEXT, Phi2 TEXT, Phi3 TEXT, Phi4 TEXT);
INSERT INTO HanSong VALUES
('12345', '月亮代表我的心', '月亮代表我的心', '月亮代表我的心', '鄧麗君', '邓丽君', '', '', '', 2, 1, 7, 1, 'ㄩㄌㄉㄅㄨㄉㄒ', '', '', '', 'yldbwdx', '', '', ''),
('23456m', '甜蜜蜜', '甜蜜蜜', '甜蜜蜜', '鄧麗君', '邓丽君', '', '', '', 2, 2, 3, 1, 'ㄊㄇㄇ', '', '', '', 'tmm', '', '', ''),
('45', '小城故事', '小城故事', '小城故事', '鄧麗君', '邓丽君', '', '', '', 2, 0, 4, 1, 'ㄒㄔㄍㄕ', '', '', '', 'xcgs', '', '', ''),
('123m', '愛拼才會贏', '爱拼才会赢', '愛拼才會贏', '葉啟田', '叶启田', '', '', '', 1, 3, 5, 1, 'ㄞㄆㄘㄏㄧ', '', '', '', 'apchy', '', '', ''),
('34567', '家後', '家后', '家後', '江蕙', '江蕙', '', '', '', 1, 1, 2, 1, 'ㄐㄏ', '', '', '', 'jh', '', '', ''),
('34568', '酒後的心聲', '酒后的心声', '酒後的心聲', '江蕙', '江蕙', '', '', '', 1, 2, 5, 1, 'ㄐㄏㄉㄒㄕ', '', '', '', 'jhdxs', '', '', ''),
('56789', '晴天', '晴天', '晴天', '周杰倫', '周杰伦', '', '', '', 2, 4, 2, 1, 'ㄑㄊ', '', '', '', 'qt', '', '', ''),
('56790', '千里之外', '千里之外', '千里之外', '周杰倫.費玉清', '周杰伦.费玉清', '費玉清.', '', '', 2, 5, 4, 1, 'ㄑㄌㄓㄨ', '', '', '', 'qlzw', '', '', ''),
('67890', '稻香', '稻香', '稻香', '周杰倫', '周杰伦', '', '', '', 2, 6, 2, 1, 'ㄉㄒ', '', '', '', 'dx', '', '', ''),
('70001', 'Yesterday', 'Yesterday', 'Yesterday', 'The Beatles', 'The Beatles', '', '', '', 7, 0, 9, 1, '', '', '', '', '', '', '', ''),
('70002', 'Let It Be', 'Let It Be', 'Let It Be', 'The Beatles', 'The Beatles', '', '', '', 7, 1, 9, 1, '', '', '', '', '', '', '', ''),
('80001', '川の流れのように', '川の流れのように', '川の流れのように', '美空ひばり', '美空ひばり', '', '', '', 8, 2, 8, 1, '', '', '', '', '', '', '', ''),
('1000001', '海闊天空', '海阔天空', '海闊天空', 'Beyond', 'Beyond', '', '', '', 6, 3, 4, 1, 'ㄏㄎㄊㄎ', '', '', '', 'hktk', '', '', '');

CREATE TABLE SingerSong(singer TEXT, zuyin1 TEXT, zuyin2 TEXT, pinyin1 TEXT, pinyin2 TEXT);
INSERT INTO SingerSong VALUES
('鄧麗君', 'ㄉㄌㄐ', '', 'dlj', 'denglijun'),
('葉啟田', 'ㄧㄑㄊ', '', 'yqt', 'yeqitian'),
('江蕙', 'ㄐㄏ', '', 'jh', 'jianghui'),
('周杰倫', 'ㄓㄐㄌ', '', 'zjl', 'zhoujielun'),
('費玉清', 'ㄈㄩㄑ', '', 'fyq', 'feiyuqing'),
('The Beatles', '', '', 'tb', 'thebeatles'),
('美空ひばり', '', '', '', 'misorahibari'),
('Beyond', '', '', '', 'beyond');
