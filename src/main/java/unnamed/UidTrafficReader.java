/*
 * Reads a uid's cumulative received and sent byte counts. Each getter first calls TrafficStats by
 * reflection when the SDK level is at least 8 and returns that value if it is positive. Otherwise
 * it reads a number from the uid's tcp_rcv or tcp_snd file under /proc/uid_stat. takeSnapshot
 * combines both counts into a TrafficCounter, and a value that cannot be found reads as 0.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class UidTrafficReader {
	
	/**
	 * Collects the whole stream using the platform default charset, returns "0" if reading throws,
	 * and closes the given stream in every case.
	 */
	private static String readStreamToString(FileInputStream aInStream) {
		String result = "";
		ByteArrayOutputStream byteArrayOutputStream = null;
		
		try {
			byteArrayOutputStream = new ByteArrayOutputStream();
			
			byte[] buffer = new byte[1024];  
			int len;  
			while ((len = aInStream.read(buffer)) != -1){  
				byteArrayOutputStream.write(buffer, 0, len);  
			}  
			result = byteArrayOutputStream.toString();
			
		} catch (IOException e) {
			result = "0";
		} finally {
			if (byteArrayOutputStream != null) {
				try {
					byteArrayOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (aInStream != null) {
				try {
					aInStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

    private static long readUidRx(final int aUid) {
    	long result = 0L;
		Object[] args = new Object[1];
		// put uid (args) in Object []
		args[0] = aUid;
		// desired method name
		String methodName = "getUidRxBytes";
		// class involved in method
		String className = "android.net.TrafficStats";
		// parameters of method.
		Class<?>[] paramTypes = new Class<?>[] {
			int.class
		};

		// Calls TrafficStats.getUidRxBytes(int); a null or non-Long result leaves the result at 0.
		Object val = ReflectionUtil.invokeStaticMethod(className, methodName, args, paramTypes);
		if ((val != null) && (val instanceof Long)) {
    		Long num = (Long)val;
			// TrafficStats reports -1 when the count is unsupported; that is mapped to 0.
			if (num == -1L) {
				num = 0L;
                result = num;
            } else {
                result = num;
            }
		}
    	return result;
    }

    private static long readUidTx(final int aUid) {
    	long result = 0L;
		Object[] args = new Object[1];
		// put uid (args) in Object []
		args[0] = aUid;
		//desired method name
		String methodName = "getUidTxBytes";
		// class involved in method
		String className = "android.net.TrafficStats";
		// parameters of method.
		Class<?>[] paramTypes = new Class<?>[] {
			int.class
		};

		Object val = ReflectionUtil.invokeStaticMethod(className, methodName, args, paramTypes);
		if ((val != null) && (val instanceof Long)) {
    		Long num = (Long)val;
            if (num == -1L) {
                num = 0L;
                result = num;
            } else {
                result = num;
            }
		}
    	return result;
    }
	
    public static long getRxBytes(final int aUid) {
    	long result = 0;
    	if (AndroidVersion.getSdkInt() >= 8) {
    		result = readUidRx(aUid);
    		// A zero result also falls through to the file, so a uid with no bytes yet still reads
    		// the file.
    		if (result > 0){
        		return result;
        	}
    	}
        result = 0;
        
        FileInputStream reader = null;
        // For uid 10050 this gives /proc/uid_stat/10050/tcp_rcv; when the file is absent the
        // result stays 0.
        String path = "/proc/uid_stat/" + String.valueOf(aUid) + "/tcp_rcv";
        
        try {
        	File f = new File(path);
        	if(f != null && f.exists()) {
        		reader = new FileInputStream(f);
        		String line = readStreamToString(reader);
        		// The file content is trimmed before parsing; a NumberFormatException from
        		// non-numeric content is not caught here.
        		result = Long.parseLong(line.trim());
        	}
        }
        catch (FileNotFoundException e) {
        	e.printStackTrace();
        }
        finally {
           if (reader != null) {
             try {
            	 reader.close();
             } catch (IOException e) {
            	 e.printStackTrace();
             }
           }
        }
        
        return result;
    }

    public static long getTxBytes(final int aUid) {
    	long result = 0;
    	if (AndroidVersion.getSdkInt() >= 8) {
    		result = readUidTx(aUid);
    		// As with received bytes, a zero or negative reflective value falls back to the
    		// tcp_snd file.
    		if (result > 0) {
    			return result;
    		}
    	}
        result = 0;
        FileInputStream reader = null;
        String path = "/proc/uid_stat/" + String.valueOf(aUid) + "/tcp_snd";
        
        try {
        	File f = new File(path);
        	if (f != null && f.exists()) {
        		reader = new FileInputStream(f);
        		String line = readStreamToString(reader);
        		result = Long.parseLong(line.trim());
     	}
        }
        catch (FileNotFoundException e) {
        	e.printStackTrace();
        }
        finally {
           if (reader != null) {
             try {
            	 reader.close();
             } catch (IOException e) {
            	 e.printStackTrace();
             }
           }
        }
        return result;
    }
    
    /**
     * Sent bytes are read before received bytes, in separate calls, so each count may come from a
     * different source.
     */
    public static TrafficCounter takeSnapshot (final int aUid)
    {
    	TrafficCounter trafficItem = new TrafficCounter();
    	trafficItem.setTx(getTxBytes(aUid));
    	trafficItem.setRx(getRxBytes(aUid));	
    	return trafficItem;
    }
    
}
