/*
 * Shows hardware and storage information for the current device. onCreate fills text views with
 * build fields, total RAM from ActivityManager, and internal and external storage totals, free
 * space and used space. It also shows the device id and subscriber id, but only below API 29 and
 * only when READ_PHONE_STATE is granted. The static helpers compute byte counts from StatFs as
 * block count times block size, and they return 0 for external storage that is not mounted.
 * formatFileSize turns every byte count into a text with two decimals and a binary unit.
 */
package com.mivilor.noveljuntion;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.text.DecimalFormat;

public class DeviceDetails extends AppCompatActivity {
    TextView brand_text, brand_manu, brand_version, brand_sdk, brand_did, brand_imsi, brand_ram, brand_im, brand_em;
    TextView brand_im_1, brand_im_2, brand_em_1, brand_em_2, brand_model;
    ImageButton back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_details);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.black));

        //Getting the properties from Res
        brand_text = findViewById(R.id.brand_text);
        brand_manu = findViewById(R.id.brand_manu);
        brand_model = findViewById(R.id.brand_model);
        brand_version = findViewById(R.id.brand_version);
        brand_sdk = findViewById(R.id.brand_sdk);
        brand_did = findViewById(R.id.brand_did);
        brand_imsi = findViewById(R.id.brand_imsi);
        brand_ram = findViewById(R.id.brand_ram);
        brand_im = findViewById(R.id.brand_im);
        brand_im_1 = findViewById(R.id.brand_im_1);
        brand_im_2 = findViewById(R.id.brand_im_2);
        brand_em = findViewById(R.id.brand_em);
        brand_em_1 = findViewById(R.id.brand_em_1);
        brand_em_2 = findViewById(R.id.brand_em_2);

        //Setting the Value of the TextView
        brand_text.setText(Build.BRAND);
        brand_manu.setText(Build.MANUFACTURER);
        brand_model.setText(Build.MODEL);
        brand_version.setText(Build.VERSION.RELEASE);
        String sdk = String.valueOf(Build.VERSION.SDK_INT);
        brand_sdk.setText(sdk);

        //Back Button init and on Click listener
        back = findViewById(R.id.dd_back_icon);//Back button
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // MemoryInfo is filled in place by getMemoryInfo, and totalMem is in bytes, ready for
        // formatFileSize.
        ActivityManager actManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        long totalMemory = memInfo.totalMem;


        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Without READ_PHONE_STATE, and from API 29 on where only system apps may read them, the
        // id fields stay unfilled; RAM and storage are set below either way.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            brand_did.setText(telephonyManager.getDeviceId());
            brand_imsi.setText(telephonyManager.getSubscriberId());
        }
        brand_ram.setText(formatFileSize(totalMemory));
        brand_im.setText(formatFileSize(getTotalInternalMemorySize()));
        brand_im_1.setText(formatFileSize(getAvailableInternalMemorySize()));
        // Used space is total minus available, and each helper is called again here, so each call
        // takes a new StatFs reading. If space changes between the calls, the three shown values
        // may not add up exactly.
        long usedInternal = getTotalInternalMemorySize() - getAvailableInternalMemorySize();
        brand_im_2.setText(formatFileSize(usedInternal));

        brand_em.setText(formatFileSize(getTotalExternalMemorySize()));
        brand_em_1.setText(formatFileSize(getAvailableExternalMemorySize()));
        // When external storage is not mounted, both helpers return 0, so the total, free and used
        // values all show "0.00 Bytes".
        long usedExternal = getTotalExternalMemorySize() - getAvailableExternalMemorySize();
        brand_em_2.setText(formatFileSize(usedExternal));
    }

    public static long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        // Block size and count are stored in long variables before multiplying, so the product is
        // computed in long. For example, 4096 × 15,000,000 gives 61,440,000,000, a value that
        // would overflow int.
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    public static boolean externalMemoryAvailable() {
        // Only MEDIA_MOUNTED counts as available; any other state, such as read-only mounting,
        // makes the external helpers return 0.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    public static long getTotalExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return totalBlocks * blockSize;
        } else {
            return 0;
        }
    }

    public static long getAvailableExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            // getAvailableBlocks counts the free blocks that apps may use, which excludes blocks
            // reserved by the file system, so this can be lower than the truly free space.
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        } else {
            return 0;
        }
    }

    public static long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * The size is divided by 1024 step by step, and the largest unit whose value is strictly
     * greater than 1 is chosen. For example, 1536 gives KB 1.5, shown as "1.50 KB", and
     * 3,221,225,472 gives "3.00 GB". Exactly 1024 gives KB 1.0, which is not above 1, so the
     * result is "1024.00 Bytes". Zero or a negative size falls through to Bytes.
     */
    public static String formatFileSize(long size) {
        String suffix = null;
        double fsize = 0;
        double f_size_kb = 0;
        double f_size_mb = 0;
        double f_size_gb = 0;
        double f_size_tb = 0;
        fsize = size;
        f_size_kb = fsize / 1024;
        f_size_mb = f_size_kb / 1024;
        f_size_gb = f_size_mb / 1024;
        f_size_tb = f_size_gb / 1024;
        String double_fsize;
        // DecimalFormat follows the default locale, so the decimal separator can be a comma on
        // some devices, as in "1,50 KB".
        DecimalFormat decim = new DecimalFormat("0.00");


        // The units are tested from largest to smallest, so the first unit above 1 wins and
        // smaller units are never used for large sizes.
        if (f_size_tb > 1) {
            double_fsize = (decim.format(f_size_tb));
            suffix = double_fsize.concat(" TB");

        } else if (f_size_gb > 1) {
            double_fsize = (decim.format(f_size_gb));
            suffix = double_fsize.concat(" GB");
        } else if (f_size_mb > 1) {
            double_fsize = (decim.format(f_size_mb));
            suffix = double_fsize.concat(" MB");
        } else if (f_size_kb > 1) {
            double_fsize = (decim.format(f_size_kb));
            suffix = double_fsize.concat(" KB");
        } else {
            double_fsize = (decim.format(fsize));
            suffix = double_fsize.concat(" Bytes");

        }

        return suffix;
    }
}
