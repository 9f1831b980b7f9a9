CREATE TABLE IF NOT EXISTS UserData (Name TEXT, EmailId TEXT, PhoneNumber TEXT, Password TEXT, LoginState INTEGER);
CREATE TABLE IF NOT EXISTS BookMasterTable (BookID TEXT, BookDownLoaded TEXT);
CREATE TABLE IF NOT EXISTS BookTable (SeqId INTEGER, BookContent TEXT, BookFileName TEXT, BookID TEXT);
CREATE TABLE IF NOT EXISTS BookNcx (BookID TEXT, TocTitle TEXT, TocChapter TEXT, playOrder INTEGER);
CREATE TABLE IF NOT EXISTS BookMarkTable (BookMarkId INTEGER PRIMARY KEY AUTOINCREMENT, BookMarkText TEXT, Book TEXT, BookPos TEXT);
CREATE TABLE IF NOT EXISTS NotesTable (notesText TEXT, Book TEXT, bookMarkPos TEXT, PageNo TEXT, refText TEXT, noteDate TEXT, refId TEXT);
CREATE TABLE IF NOT EXISTS HighlightTable (notesText TEXT, Book TEXT, bookMarkPos TEXT, PageNo TEXT, refText TEXT, noteDate TEXT, refId TEXT, colorCode TEXT);
