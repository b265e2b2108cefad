/*
 * Reads and writes a whole file as one byte array. save reports success through its return value
 * and logs any IOException. read returns null when the file is null, missing or fails to read.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileStore {
	
	Logger2 logger = LoggerRegistry.getActiveLogger();

	File file;
	public FileStore(File file) {
	     this.file = file;
	}

	public boolean save(byte[] data){
		boolean b=false;
		try{
			if(null!=file){
				if(!file.exists()){
					file.createNewFile();
				}
				// Opening the stream truncates the file, so save replaces any existing content
				// rather than appending to it.
				FileOutputStream fos = new FileOutputStream(file);
				IoUtils.write(data,fos);
				IoUtils.close(fos);
				b=true;
			}
		}catch(IOException e){
			logger.logException("save file error", e);
		}
		return b;
	}

	public byte[] read(){
		byte[] bs=null;
		try{
			if(null!=file&&file.exists()){
				FileInputStream fis = new FileInputStream(file);
				bs  = IoUtils.readAll(fis);
				IoUtils.close(fis);
			}
		}catch(IOException e){
		}
		return bs;
	}
}
