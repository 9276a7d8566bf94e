/*
 * Reads a text file through a named charset into one String. readFileEncoding sizes a char buffer
 * from the stream's available() count, capped at 1 MiB, and reads into it through an
 * InputStreamReader; DictionaryWord uses it with ISO-8859-1 to load encrypted image files.
 */
package com.ht.imageservice.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class FileManager {

	public FileManager() {}
	
	public static String readFileEncoding(String filepath, String encoding) throws IOException
	{
        String fileStr = null;
        // Caps the buffer at 1,048,576 chars whatever the file size.
        int maxBufferSize = 1024*1024;
        
        FileInputStream fileInputStream = null;
        File dataFile = new File(filepath);
        	fileInputStream = new FileInputStream(dataFile);
        	
            // create a buffer of maximum size
            int bytesAvailable = fileInputStream.available();            
            int bufferSize = Math.min(bytesAvailable, maxBufferSize);
            
            char[] buffer = new char[bufferSize];
            StringBuilder fileStrBuilder = new StringBuilder();
            InputStreamReader isr = new InputStreamReader(fileInputStream, Charset.forName(encoding));
            
            // read file
            int bytesRead = isr.read(buffer, 0, bufferSize);  
            
            // Each read is appended to what was read before; each further read takes a length from
            // what available() reports at that moment; the loop ends when a read returns 0 or -1.
            while (bytesRead > 0) 
            {
                fileStrBuilder.append(buffer, 0, bytesRead);
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                bytesRead = isr.read(buffer, 0, bufferSize);
            }
            
            // The result holds the whole file; an empty file gives an empty string.
            fileStr = fileStrBuilder.toString();
            
            //close the stream
            isr.close();
            fileInputStream.close();
        
        return fileStr;
    }
	
}
