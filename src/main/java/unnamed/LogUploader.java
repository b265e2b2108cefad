package unnamed;

import com.selrovel.protocol.Config;
import com.selrovel.protocol.Transmission;
import com.selrovel.protocol.android.Reply;
import com.selrovel.protocol.core.Constants;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class LogUploader {
    Transmission transmission;
    Logger2 logger = LoggerRegistry.getActiveLogger();
    private int chunkSize = 20000;

    public LogUploader(Transmission transmission) {
        this.transmission = transmission;
    }


    public void upload(final File file, final boolean mayDelete, final boolean deleteForce, final boolean forceUpload) {
        try {
            final Request2 request2 = Request2.create("/r/LwpLog/pre");
            final String id = Long.toHexString(UUID.randomUUID().getLeastSignificantBits());
            Map<String, Object> props = new HashMap<String, Object>();
            if(StringUtils.isNotEmpty(Config._UID)) {
                props.put("uid", Config._UID);
            }
            props.put("rid", id);
            props.put("os", "android");
            props.put("ua", DeviceInfo.getUserAgent());
            props.put("appVer", DeviceInfo.getAppVersion());
            props.put("file", file.getName());
            props.put("network", DeviceInfo.getNetworkState(null).toString());
            props.put("vhost", DeviceInfo.getVhost());
            JSONObject object = new JSONObject(props);

            byte[] body = object.toString().getBytes("utf-8");
            request2.setBody(body);
            if(!forceUpload) {
                request2.attr(RequestFlags.LOW_PRIORITY).set(true);
            }
            request2.setReply(new Reply<Response2>() {
                @Override
                public void on(Response2 response) {
                    logger.debug("[Log] update pre result " + response.getStatus());
                    if (response.getStatus() == Constants.Status.OK) {
                        try {
                            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
                            uploadChunks(randomAccessFile, 0, file, id, mayDelete, forceUpload);
                            randomAccessFile.close();
                        } catch (Exception e) {
                            logger.logException("[Log] upload error", e);
                        }
                    } else  if(deleteForce) {
                        logger.warn("[Log] delete force " + file.getName());
                        file.deleteOnExit();
                    }
                }
            });
            transmission.send(request2);
        } catch (Exception e) {
            logger.logException("[Log] upload error", e);
        }
    }

    private void uploadChunks(RandomAccessFile randomAccessFile, int pos, File file, String rid, boolean mayDelete, boolean forceUpload) {
        try {
            int total = (int)randomAccessFile.length();
            logger.debugFormat("[Log] send %s %s", total, pos);
            int remain = total - pos;
            int size = remain > chunkSize ? chunkSize: remain;
            byte[] bin = new byte[size];
            randomAccessFile.seek(pos);
            int readLength = randomAccessFile.read(bin);
            uploadFragment(rid, file, bin, remain <= chunkSize, mayDelete, forceUpload);
            if(remain > chunkSize) {
                uploadChunks(randomAccessFile, pos + readLength, file, rid, mayDelete, forceUpload);
            }
        }catch (Exception e) {
            logger.logException("[Log] read error", e);
        }

    }

    private void uploadFragment(String rid, final File file, byte[] content, final boolean finish, final boolean delete, final boolean forceUpload) {

        Request2 request2 = Request2.create("/r/LwpLog/frag");
        request2.addHeader("rid", rid);
        if(finish) {
            request2.addHeader("finish", "true");
        }
        request2.setBody(content);
        if(!forceUpload) {
            request2.attr(RequestFlags.LOW_PRIORITY).set(true);
        }
        request2.setReply(new Reply<Response2>() {
            @Override
            public void on(Response2 response) {
                logger.debug("[Log] update result " + response.getStatus());
                if (response.getStatus() == Constants.Status.OK && finish && delete) {
                    boolean result = file.delete();
                    logger.info(String.format("[Log] delete %s %s", file.getName(), result));
                }
            }
        });
        transmission.send(request2);
    }
}
