/*
 * Reads the first byte of the relative path ./dev/hw_extern_sdcard, resolved against the process
 * working directory. It returns "/HWUserData" when that byte is the character '1', otherwise null.
 * Any failure to open or read the file is swallowed and also gives null.
 */
package com.pelsavio.tmmssuite.featurelocker;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

abstract public class HwExternalSdcardDetector {
	public static String detectExternalSdcardPath(){
		String sdcardPath = null;
		FileInputStream fis = null;
		try {
			File dev_file = new File("./dev/hw_extern_sdcard");
			fis = new FileInputStream(dev_file);
			byte[] buf = new byte[2];
			fis.read(buf);
			if((char)buf[0]=='1'){
				sdcardPath = "/HWUserData";
			}
		} catch (Exception e) {
		}finally{
			if(fis!=null){
				try {
					fis.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return sdcardPath;
	}
}
