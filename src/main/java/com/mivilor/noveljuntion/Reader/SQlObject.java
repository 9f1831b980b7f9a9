/*
 * Wraps a SQLite handle and a per-book folder of Base64-encoded chapter files to serve the
 * reader's login state, chapter lists, table of contents and chapter HTML. Queries filter on
 * appVar.SelectedBook, so the caller sets that value and assigns myDB before calling any query
 * method. Chapter names come from BookTable, but chapter text is read from files under iFile, then
 * decoded and wrapped in page divs. delSpanById reads one chapter the same way, edits it,
 * re-encodes it and writes it back to the same file. Most failures are swallowed and show up as an
 * empty string, an empty list, false or null.
 */
package com.mivilor.noveljuntion.Reader;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Base64;

import com.mivilor.noveljuntion.MainActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQlObject {

    /**
     * Static, so the constructor's reassignment on Android Q and later changes the folder for
     * every instance, including ones created earlier.
     */
    private static String iFile = appVar.local_download_path;
    /**
     * Public and set from outside; every query method dereferences it without a null check.
     */
    public SQLiteDatabase myDB;

    public SQlObject(){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            iFile = MainActivity.latestVersionFilePath;
        }

    }

    /**
     * Returns "Success" or the exception's message, so a caller must compare the text to tell
     * whether the statement ran.
     */
    public String ExecuteQuery(String sql){
        String _ret = "";

        try {
            myDB.execSQL(sql);
            _ret = "Success";
        } catch (Exception e) {
            _ret = e.getMessage().toString();
        }
        return _ret;
    }

    /**
     * Returns null when the query throws; otherwise the caller owns the cursor and must close it.
     */
    public Cursor getData(String sql) {
        Cursor _r = null;
        try {
            _r = myDB.rawQuery(sql, null);
        } catch (Exception e) {
            e.getMessage().toString();
        }
        return _r;
    }

    public void checkLoginInfo(){
        // Reset first so that no matching row, or any failure, leaves the app logged out.
        appVar.userLoginState = false;

        try {
            String sql = "Select Name, EmailId, PhoneNumber, Password, LoginState from UserData where LoginState = 1";
            Cursor c1 = getData(sql);
            if (c1 != null) {
                // Only the first row with LoginState = 1 is used, even if several match.
                if (c1.moveToFirst()) {

                    appVar.userLoginState = true;

                    appVar.userName = c1.getString(c1.getColumnIndex("Name"));
                    appVar.userMailId = c1.getString(c1.getColumnIndex("EmailId"));
                    appVar.userPhoneNumber = c1.getString(c1.getColumnIndex("PhoneNumber"));
                    appVar.userPassword = c1.getString(c1.getColumnIndex("Password"));
                }
                c1.close();
            }
        } catch (Exception e) {
        }
    }

    public String getBookChapterList()
    {
        String _ret = "";
        try {
            // Rows come back in SeqId order, so the joined list follows reading order, e.g.
            // "a.xhtml,b.xhtml"; no rows gives "".
            String sql = "Select BookFileName from BookTable where BookID = ? order by SeqId";
            Cursor c = myDB.rawQuery(sql, new String[]{String.valueOf(appVar.SelectedBook)});
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        String _n = c.getString(0);
                        // The first name goes in without a leading comma; each later name is
                        // appended after ",".
                        if (_ret == "")
                        {
                            _ret = _n;
                        }
                        else{
                            _ret = _ret + "," + _n;
                        }
                    } while (c.moveToNext());

                }
                c.close();
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return _ret;
    }

    /**
     * Same query as getBookChapterList but returns the names as a list, which is empty when the
     * book has no rows.
     */
    public ArrayList<String> getBookChapterFileNames()
    {
        ArrayList<String> _ret = new ArrayList<>();
        try {
            String sql = "Select BookFileName from BookTable where BookID = ? order by SeqId";
            Cursor c = myDB.rawQuery(sql, new String[]{String.valueOf(appVar.SelectedBook)});
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        String _n = c.getString(0);
                        _ret.add(_n);
                    } while (c.moveToNext());

                    c.close();
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return _ret;
    }

    /**
     * The cursor stays open for the caller to walk and close; it is null if the query throws.
     */
    public Cursor getBookToc()
    {
        Cursor c = null;
        try {
            String sql = "Select TocTitle, TocChapter from BookNcx where BookID = ? order by playOrder";
            c = myDB.rawQuery(sql, new String[]{String.valueOf(appVar.SelectedBook)});

        } catch (Exception e) {
            e.getMessage();
        }
        return c;
    }

    /**
     * Each chapter row becomes one div in SeqId order, and all of them are concatenated into a
     * single HTML string for the reader.
     */
    public String getBook()
    {
        String _ret = "";
        try {
            String sql = "Select BookFileName, BookContent from BookTable where BookID = ? order by SeqId";
            Cursor c = myDB.rawQuery(sql, new String[]{String.valueOf(appVar.SelectedBook)});
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        String _bfn = c.getString(0);
                        // Strips the extension to get the stored file's name, e.g. "ch1.xhtml"
                        // becomes "ch1".
                        String _fn = _bfn.replaceAll("(.xml|.html|.xhtml)", "");
                        // Text comes from the file on disk, not from the selected BookContent
                        // column; a missing file gives "", which decodes to "".
                        String _fcn = readContentFromFile(appVar.SelectedBook, _fn);
                        // Drops the first folder segment and turns the extension dot into an
                        // underscore so the name can serve as an element id, e.g. "Text/ch1.html"
                        // to "ch1.html" to "ch1_html".
                        String page_id = replaceWithPattern(replaceWithPattern(replaceWithPattern(_bfn, "^[^\\\\\\/]+[\\\\\\/]", ""), ".xhtml", "_xhtml"), ".html", "_html");
                        // The back-cover file gets an extra back-cover class; every other chapter
                        // gets the plain page classes.
                        if (_fn.equals("bcover"))
                        {
                            _ret = _ret + "<div class='prag-page ui-page back-cover' data-ref-id='" + c.getString(c.getColumnIndex("BookFileName")) + "' id='" + page_id +  "'>" + base64Decode(_fcn) + "</div>";
                        }
                        else
                        {
                            _ret = _ret + "<div class='prag-page ui-page' data-ref-id='" + c.getString(c.getColumnIndex("BookFileName")) + "' id='" + page_id +  "'>" + base64Decode(_fcn) + "</div>";
                        }
                    } while (c.moveToNext());

                    c.close();
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return _ret;
    }

    /**
     * Like getBook but limited to rows whose BookFileName equals cn, so usually one div or "" when
     * cn does not match.
     */
    public String getBookChapter(String cn)
    {
        String _ret = "";
        try {
            String sql = "Select BookFileName, BookContent from BookTable where BookID = ? and BookFileName = ? order by SeqId";
            Cursor c = myDB.rawQuery(sql, new String[]{String.valueOf(appVar.SelectedBook), String.valueOf(cn)});
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        String _bfn = c.getString(0);
                        String _fn = _bfn.replaceAll("(.xml|.html|.xhtml)", "");
                        String _fcn = readContentFromFile(appVar.SelectedBook, _fn);
                        String page_id = replaceWithPattern(replaceWithPattern(replaceWithPattern(_bfn, "^[^\\\\\\/]+[\\\\\\/]", ""), ".xhtml", "_xhtml"), ".html", "_html");
                        if (_fn.equals("bcover"))
                        {
                            _ret = _ret + "<div class='prag-page ui-page back-cover' data-ref-id='" + c.getString(c.getColumnIndex("BookFileName")) + "' id='" + page_id +  "'>" + base64Decode(_fcn) + "</div>";
                        }
                        else
                        {
                            _ret = _ret + "<div class='prag-page ui-page' data-ref-id='" + c.getString(c.getColumnIndex("BookFileName")) + "' id='" + page_id +  "'>" + base64Decode(_fcn) + "</div>";
                        }
                    } while (c.moveToNext());

                }
                c.close();
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return _ret;
    }

    /**
     * Returns the decoded chapter text with no div wrapper; if several rows match, the last one
     * wins.
     */
    public String getBookChapterForVertical(String cn)
    {
        String _ret = "";
        String page_id = "";
        try {
            String sql = "Select BookFileName, BookContent from BookTable where BookID = ? and BookFileName = ? order by SeqId";
            Cursor c = myDB.rawQuery(sql, new String[]{String.valueOf(appVar.SelectedBook), String.valueOf(cn)});
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        String _bfn = c.getString(0);
                        String _fn = _bfn.replaceAll("(.xml|.html|.xhtml)", "");
                        String _fcn = readContentFromFile(appVar.SelectedBook, _fn);
                        page_id = replaceWithPattern(replaceWithPattern(replaceWithPattern(_bfn, "^[^\\\\\\/]+[\\\\\\/]", ""), ".xhtml", "_xhtml"), ".html", "_html");

                        _ret = base64Decode(_fcn);
                    } while (c.moveToNext());

                    c.close();
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return _ret;
    }

    public String replaceWithPattern(String input, String pattern, String replacement) {
        Pattern regexPattern = Pattern.compile(pattern);
        Matcher matcher = regexPattern.matcher(input);
        return matcher.replaceAll(replacement);
    }

    /**
     * Decoded bytes are turned into text with the platform's default charset.
     */
    public static String base64Decode(String input) {
        byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
        String decodedString = new String(decodedBytes);
        return decodedString;
    }

    public Boolean checkBook()
    {
        boolean _ret = false;
        try {

            // Doubling single quotes keeps the id inside the SQL string literal, e.g. O'Neil
            // becomes 'O''Neil'.
            String sql = "Select * from BookMasterTable where BookID = '" + String.valueOf(appVar.SelectedBook).replace("'", "''") + "'";
            Cursor c = getData(sql);
            if (c != null) {
                if (c.moveToFirst()) {
                    _ret = true;
                }
                c.close();
            }

        } catch (Exception e) {
        }

        return _ret;
    }

    /**
     * Each line gets "\n" appended, including the last, so the original line endings are
     * normalised and a trailing newline is always present.
     */
    public String readFile(String filePath) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(filePath));

        try {
            StringBuilder sb = new StringBuilder();
            String line = reader.readLine();
            while (line != null) {
                sb.append(line);
                sb.append("\n");
                line = reader.readLine();
            }
            return sb.toString();
        } finally {
            // Closing in finally releases the file even when readLine throws.
            reader.close();
        }
    }

    public String readContentFromFile(String bookId, String contentId)
    {
        String _ret = "";
        try {
            // Any failure, such as a missing file, is swallowed and yields "".
            _ret = readFile(iFile + "/ORDINOFX/bks/" + bookId + "/" + contentId);
        } catch (Exception e) {
        }

        return _ret;
    }

    public void delSpanById(String content)
    {
        // Expects "spanClassPrefix|chapterFileName"; the pipe is escaped because split takes a
        // regex, and input without a pipe makes sArr[1] throw.
        String[] sArr = content.split("\\|");
        String cnt_id = sArr[0];
        String c_id = sArr[1];
        String cont = getBookChapterForVertical(c_id);

        String cfn = c_id.replaceAll("(.xml|.html|.xhtml)", "");

        // Unwraps spans whose class starts with the given id; applied repeatedly to reach nested spans
        String pttrn = "<span[^<>]* class=\"" + cnt_id + "[^<>]*>((?:(?!<\\/span>).)*)<\\/span>";

        // Each pass unwraps one level of matching spans, so six passes reach spans nested up to
        // six deep.
        cont = cont.replaceAll(pttrn, "$1");
        cont = cont.replaceAll(pttrn, "$1");
        cont = cont.replaceAll(pttrn, "$1");
        cont = cont.replaceAll(pttrn, "$1");
        cont = cont.replaceAll(pttrn, "$1");
        cont = cont.replaceAll(pttrn, "$1");
        // Writes back to the same extensionless file name that getBookChapterForVertical read,
        // keeping the Base64 format the readers expect.
        saveFile(base64Encode(cont), cfn, appVar.SelectedBook);
    }

    public static String base64Encode(String input) {
        // Base64.DEFAULT wraps lines, which base64Decode's DEFAULT flag accepts on the way back.
        byte[] encodedBytes = Base64.encodeToString(input.getBytes(), Base64.DEFAULT).getBytes();
        return new String(encodedBytes);
    }

    public void saveFile(String content, String cn, String bn)
    {
        // FileWriter replaces any existing file, and write errors are silently ignored.
        String path = iFile + "/ORDINOFX/bks/" + bn + "/" + cn;
        try {
            FileWriter fileWriter = new FileWriter(path);
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(content);
            bufferedWriter.close();
        } catch (IOException e) {
        }
    }

    public void deleteBookFromBookMaster(String bookID)
    {
        // A null id becomes the text "null" through String.valueOf before quoting.
        String safeId = String.valueOf(bookID).replace("'", "''");
        String sql1 = "delete from BookTable where BookID='" + safeId + "'";
        String sql2 = "delete from BookMasterTable where BookID='" + safeId + "'";
        String sql3 = "delete from BookMarkTable where Book='" + safeId + "'";
        String sql4 = "delete from NotesTable where Book='" + safeId + "'";
        String sql5 = "delete from BookNcx where BookID='" + safeId + "'";

        // Each delete runs on its own through ExecuteQuery, with no transaction and unchecked
        // results, so a failing statement does not stop the ones after it.
        ExecuteQuery(sql1);
        ExecuteQuery(sql2);
        ExecuteQuery(sql3);
        ExecuteQuery(sql4);
        ExecuteQuery(sql5);

    }
}
