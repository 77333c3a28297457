/*
 * Opens a file in the app's private storage for appending, and prints the stack trace if the file
 * cannot be opened.
 */
package com.velrelin.android.basic.util;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class MFFileUtils {

    public void writeToFile(Context context, String fileName, String data){
        try {
            // MODE_APPEND keeps the file's existing contents rather than truncating it.
            FileOutputStream fileOut = context.openFileOutput(fileName,Context.MODE_APPEND);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
}
