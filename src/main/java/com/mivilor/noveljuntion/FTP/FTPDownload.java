/*
 * Fetches files from an FTP server through one FTPClient that stays logged in between downloadFile
 * calls. The client is dropped only after a failed download or an explicit disconnect. Because
 * downloadFile calls connect itself, callers need no separate login step. Success comes back as a
 * boolean, and errors are logged rather than thrown.
 */
package com.mivilor.noveljuntion.FTP;

import android.content.Context;
import android.util.Log;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/*
 * Downloads the book files from the FTP server (binary, passive mode)
 * */
public class FTPDownload {

    private FTPClient mFTPClient = new FTPClient();
    private String mHost;
    private String mUser;
    private String mPassword;

    public FTPDownload(String host, String user, String password, Context context) {
        this.mHost = host;
        this.mUser = user;
        this.mPassword = password;
    }

    /*
     * Connects and logs in when not connected yet
     * */
    private boolean connect() throws IOException {
        // An open connection is reused as is, so the login, binary type and passive mode set below
        // carry over to later downloads.
        if (mFTPClient.isConnected())
            return true;
        mFTPClient.setConnectTimeout(15000);
        mFTPClient.connect(mHost);
        // A refused login returns false; downloadFile then counts the attempt as a failure and
        // disconnects.
        if (!mFTPClient.login(mUser, mPassword))
            return false;
        // Binary type keeps the file bytes unchanged. Passive mode is set after connect because
        // connecting resets the client to active mode.
        mFTPClient.setFileType(FTP.BINARY_FILE_TYPE);
        mFTPClient.enterLocalPassiveMode();
        return true;
    }

    /*
     * Copies the remote file to the local path; false (and no local file) when it fails
     * */
    public boolean downloadFile(String remote, String local) {
        File localFile = new File(local);
        boolean status = false;
        try {
            if (connect()) {
                // The stream is closed in finally so that a retrieve that throws still releases
                // the local file before it is deleted below.
                OutputStream out = new FileOutputStream(localFile);
                try {
                    status = mFTPClient.retrieveFile(remote, out);
                } finally {
                    out.close();
                }
            }
        } catch (IOException e) {
            Log.d("NovelJunction", "FTP-ERROR-MSG(" + remote + "): " + e.getMessage());
        }
        // On any failure (refused login, a false retrieveFile or an IOException), the partial or
        // empty local file is removed and the connection dropped, so the next call connects again
        // from scratch.
        if (!status) {
            localFile.delete();
            disconnect();
        }
        return status;
    }

    /**
     * Logout and disconnect are tried separately, so a failing logout still closes the socket;
     * both errors are only logged.
     */
    public void disconnect() {
        try {
            if (mFTPClient.isConnected())
                mFTPClient.logout();
        } catch (IOException e) {
            Log.d("NovelJunction", "FTP-ERROR-MSG(LOGOUT): " + e.getMessage());
        }
        try {
            mFTPClient.disconnect();
        } catch (IOException e) {
            Log.d("NovelJunction", "FTP-ERROR-MSG(DISCONNECT): " + e.getMessage());
        }
    }
}
