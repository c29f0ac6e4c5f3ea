/*
 * Writes text to files in two places: a private app file named by Constants.MY_FILE_NAME, and
 * bk_data.txt in a BK_PERFORMANCE folder under the public DCIM directory. Both methods replace any
 * earlier file content and catch their failures, reporting them in the log instead of throwing.
 */
package com.ralbedor.burgerking.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.ralbedor.burgerking.constants.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class FileHandler {

    /**
     * Set by init and read by writeInternalStorage, so init must run first.
     */
    private static Context mContext;

    public static void init(Context context) {
        mContext = context;
    }

    public static void writeInternalStorage(String data) {

            try {
                // MODE_PRIVATE without append empties the file before each write.
                FileOutputStream fOut = mContext.openFileOutput(Constants.MY_FILE_NAME, Context.MODE_PRIVATE);
                OutputStreamWriter osw = new OutputStreamWriter(fOut);

                //---write the string to the file---
                osw.write(data);

                //---save the file---
                osw.close();

                // Shown only after the writer has closed without an exception.
                Toast.makeText(mContext, "File saved successfully!",
                        Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public static void writeToFile(String data) {


        File file;
        // Public DCIM subdirectory for the performance data
        File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + "/BK_PERFORMANCE/");

        // Create any intermediate directories if we have to
        if(!sdCard.exists()) {
            sdCard.mkdirs();
        }

        // Creates the file
        file = new File(sdCard, "bk_data.txt");

        try {
            // Returns false when the file already exists; the stream below opens and empties it
            // either way.
            file.createNewFile();
            FileOutputStream fOut = new FileOutputStream(file);
            OutputStreamWriter myOutWriter =
                    new OutputStreamWriter(fOut);
            try {
                myOutWriter.append(data);
            } finally {
                myOutWriter.close();
            }

            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }


    }

}
