package com.mivilor.noveljuntion;

/*
 * FTP server the books are downloaded from
 * */
public class Config {
    public static final String FTP_HOST = "ftp.reader-service.example";
    public static final String FTP_USERNAME = "reader";
    public static final String FTP_PASSWORD = "reader";
}
