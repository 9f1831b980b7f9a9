package com.mivilor.noveljuntion.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {
    /**
     * Copies until read returns -1, in 1024-byte chunks. Neither stream is closed here, so the
     * caller still owns both. A read or write failure is rethrown unchecked, so the caller does
     * not carry on with a cut-off copy.
     */
    public static void CopyStream(InputStream is, OutputStream os)
    {
        final int buffer_size=1024;
        try
        {
            byte[] bytes=new byte[buffer_size];
            for(;;)
            {
                int count=is.read(bytes, 0, buffer_size);
                if(count==-1)
                    break;
                os.write(bytes, 0, count);
            }
        }
        catch(IOException ex){ throw new RuntimeException(ex); }
    }
}
