/*
 * Runs whole files through AES with a key made from a string's bytes, either writing the result to
 * a second file or returning it as bytes. The cipher mode is passed in, so create can encrypt or
 * decrypt depending on the flag, while unProtect returns its output in memory. Both read the
 * entire input into one array before transforming it. readFully separately buffers an arbitrary
 * stream into memory.
 */
package com.mivilor.noveljuntion.Reader;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class Security {
    /**
     * Returns true only after the whole result is written; on any listed exception it prints the
     * trace and returns false.
     */
    public static boolean create(int ENCRYPT_MODE, String keyStr, String inputPath, String outputPath) {
        try {
            // AES accepts only 16-, 24- or 32-byte keys, so another length fails in init with
            // InvalidKeyException and returns false.
            SecretKeySpec secretKey = new SecretKeySpec(keyStr.getBytes(), "AES");
            Cipher aesCipher = Cipher.getInstance("AES");
            aesCipher.init(ENCRYPT_MODE, secretKey);

            File f = new File(inputPath);
            DataInputStream in = new DataInputStream(new FileInputStream(inputPath));
            // Buffer is sized from the file's length cast to int, so the whole file must fit in
            // one array.
            byte[] contents = new byte[(int) f.length()];
            in.readFully(contents);
            in.close();
            byte[] encData = aesCipher.doFinal(contents);
            FileOutputStream outputStream = new FileOutputStream(outputPath);
            outputStream.write(encData);
            outputStream.close();
            return true;
        } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException
                 | BadPaddingException | IllegalBlockSizeException | IOException e) {
            e.getMessage();
            e.printStackTrace();
            // false tells the caller that outputPath is missing or partial
            return false;
        }
    }

    /**
     * Returns the transformed bytes, or null if reading, key setup or the cipher step fails; the
     * key rules match create.
     */
    public static byte[] unProtect(int DECRYPT_MODE, String keyStr, String inputPath) {
        byte[] decData = null;
        try {
            SecretKeySpec keySpec = new SecretKeySpec(keyStr.getBytes(), "AES");
            Cipher aesCipher = Cipher.getInstance("AES");
            aesCipher.init(DECRYPT_MODE, keySpec);
            File f = new File(inputPath);
            DataInputStream in = new DataInputStream(new FileInputStream(inputPath));
            byte[] contents = new byte[(int) f.length()];
            in.readFully(contents);
            in.close();
            decData = aesCipher.doFinal(contents);
        } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException
                 | BadPaddingException | IllegalBlockSizeException | IOException e) {
            e.getMessage();
            e.printStackTrace();
        }
        return decData;
    }

    /**
     * Loads an input stream into memory and returns the resulting byte array.
     *
     * @param in
     *            Input stream which should be read.
     *
     * @return Byte array containing the stream data.
     *
     * @throws IOException
     *             In case of I/O errors.
     */
    public static byte[] readFully(InputStream in) throws IOException{
        // Reads in 8192-byte chunks until read returns -1; the stream is left open for the caller
        // to close.
        byte[] data = new byte[8192];
        int nRead;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        while ((nRead = in.read(data)) != -1) {
            buffer.write(data, 0, nRead);
        }
        return buffer.toByteArray();
    }
}
