/*
 * Keeps two identifiers in files under the app's private files directory and caches each in a
 * static field after the first read. The installation ID is a random UUID written to INSTALLATION
 * on first request and read back afterwards, so it stays the same until that file is removed; the
 * register ID is read from REGISTER only once setRegisterId has stored one. All public methods are
 * synchronized on the class, so the null check, file creation and cache assignment run as one step
 * across threads.
 */
package com.zenmemex.travel.android.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class InstallationIdStore {  
    private static String installationId = null;  
    private static String registerId = null;
    

    public synchronized static String getInstallationId(Context context) {  
        if (installationId == null) {  
            File installation = new File(context.getFilesDir(), "INSTALLATION");  
            try {  
                if (!installation.exists())  
                    createInstallationFile(installation);  
                // Retrieve the ID from the private file  
                installationId = readFile(installation);  
            } catch (Exception e) {  
                // Any I/O failure is rethrown unchecked, so callers get an exception rather than a
                // null ID.
                throw new RuntimeException(e);  
            }  
        }  
        return installationId;  
    } 
    
    
    public synchronized static String getRegisterId(Context context){
    	 if (registerId == null) {  
             File register = new File(context.getFilesDir(), "REGISTER");  
             try {  
                 // Without a REGISTER file the result is null and nothing is cached, so the file
                 // is checked again on the next call.
                 if (register.exists()){
                     registerId = readFile(register);  
                 }
             } catch (Exception e) {  
                 throw new RuntimeException(e);  
             }  
         }  
         return registerId;  
    }
    public synchronized static void setRegisterId(Context context,String v) {  
    	// The cache is set before the write, so a failed write still leaves the new value in
    	// memory while the exception propagates.
    	registerId =v;
        File register = new File(context.getFilesDir(), "REGISTER");  
         try {  
                 writeFile(register,registerId);   
         } catch (Exception e) {  
             throw new RuntimeException(e);  
         }  
    }  
    
    private static String readFile(File file) throws IOException {  
        RandomAccessFile f = new RandomAccessFile(file, "r");  
        byte[] bytes;
        try {
            bytes = new byte[(int) f.length()];  
            f.readFully(bytes);  
        } finally {
            f.close();  
        }
        // Decoded with the platform default charset, matching getBytes() on the write side; the
        // UUID text is ASCII, so it reads back exactly.
        return new String(bytes);  
    }  
  
    private static void createInstallationFile(File installation)  
            throws IOException {  
        FileOutputStream out = new FileOutputStream(installation);  
        String id = UUID.randomUUID().toString();  
        boolean written = false;
        try {
            out.write(id.getBytes());  
            written = true;
        } finally {
            try {
                out.close();  
            } finally {
                // A failed write deletes the partial file, so the next call creates a fresh ID
                // instead of reading a truncated one.
                if (!written) installation.delete();
            }
        }
    }  
    private static void writeFile(File file,String v) throws IOException {  
    	FileOutputStream out = new FileOutputStream(file);  
        try {
            out.write(v.getBytes());  
        } finally {
            out.close();  
        }
    }  
}
