package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Doraemon 的磁盘缓存：一个追加写的文件，内存中保存索引，按最近使用淘汰到容量以内
 * 记录：类型(1 写入, 2 删除)、key、数据长度与数据、描述长度(-1 表示无)与描述
 */
public class DiskCacheFile {
    private static final int PUT = 1;
    private static final int REMOVE = 2;

    private final File mFile;
    private final long mCapacity;
    private final LinkedHashMap<String, IndexEntry> mIndex = new LinkedHashMap<String, IndexEntry>(16, 0.75f, true);
    private RandomAccessFile mRaf;
    private long mSize;

    /** 一条缓存：数据与描述 */
    public static class Entry {
        public byte[] data;
        public byte[] description;
    }

    /** 索引项：数据与描述在文件中的位置 */
    static class IndexEntry {
        long dataPos;
        int dataLen;
        int descLen;
    }

    private DiskCacheFile(File file, int capacity) throws IOException {
        mFile = file;
        mCapacity = capacity;
        open();
    }

    public static DiskCacheFile create(String file, int capacity) {
        try {
            File f = new File(file);
            if (f.getParentFile() != null) {
                f.getParentFile().mkdirs();
            }
            return new DiskCacheFile(f, capacity);
        } catch (IOException e) {
            return null;
        }
    }

    private void open() throws IOException {
        mRaf = new RandomAccessFile(mFile, "rw");
        long pos = 0;
        long length = mRaf.length();
        try {
            while (pos < length) {
                mRaf.seek(pos);
                int type = mRaf.readInt();
                String key = mRaf.readUTF();
                if (type == PUT) {
                    IndexEntry entry = new IndexEntry();
                    entry.dataLen = mRaf.readInt();
                    entry.dataPos = mRaf.getFilePointer();
                    mRaf.seek(entry.dataPos + entry.dataLen);
                    entry.descLen = mRaf.readInt();
                    long end = mRaf.getFilePointer() + Math.max(entry.descLen, 0);
                    if (entry.dataLen < 0 || end > length) {
                        break;
                    }
                    drop(key);
                    mIndex.put(key, entry);
                    mSize += entry.dataLen + Math.max(entry.descLen, 0);
                    pos = end;
                } else if (type == REMOVE) {
                    drop(key);
                    pos = mRaf.getFilePointer();
                } else {
                    break;
                }
            }
        } catch (IOException e) {
            // 不完整的尾部记录
        }
        mRaf.setLength(pos);
    }

    private void drop(String key) {
        IndexEntry old = mIndex.remove(key);
        if (old != null) {
            mSize -= old.dataLen + Math.max(old.descLen, 0);
        }
    }

    /** 读取 key 的缓存，没有时返回 null */
    public synchronized Entry get(String key) {
        IndexEntry entry = mIndex.get(key);
        if (entry == null || mRaf == null) {
            return null;
        }
        try {
            Entry result = new Entry();
            result.data = new byte[entry.dataLen];
            mRaf.seek(entry.dataPos);
            mRaf.readFully(result.data);
            mRaf.readInt();
            if (entry.descLen >= 0) {
                result.description = new byte[entry.descLen];
                mRaf.readFully(result.description);
            }
            return result;
        } catch (IOException e) {
            return null;
        }
    }

    /** 写入 key 的数据与描述(可为 null)，覆盖已有的 */
    public synchronized boolean put(String key, byte[] data, byte[] desc) {
        if (key == null || data == null || mRaf == null) {
            return false;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(data.length + 64);
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(PUT);
            out.writeUTF(key);
            out.writeInt(data.length);
            int head = out.size();
            out.write(data);
            out.writeInt(desc == null ? -1 : desc.length);
            if (desc != null) {
                out.write(desc);
            }
            long pos = mRaf.length();
            mRaf.seek(pos);
            mRaf.write(bytes.toByteArray());
            drop(key);
            IndexEntry entry = new IndexEntry();
            entry.dataPos = pos + head;
            entry.dataLen = data.length;
            entry.descLen = desc == null ? -1 : desc.length;
            mIndex.put(key, entry);
            mSize += data.length + (desc == null ? 0 : desc.length);
            trim();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** 删除 key 的缓存 */
    public synchronized boolean remove(String key) {
        if (!mIndex.containsKey(key) || mRaf == null) {
            return false;
        }
        try {
            appendRemove(key);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void appendRemove(String key) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(REMOVE);
        out.writeUTF(key);
        mRaf.seek(mRaf.length());
        mRaf.write(bytes.toByteArray());
        drop(key);
    }

    private void trim() throws IOException {
        Iterator<String> eldest = mIndex.keySet().iterator();
        while (mSize > mCapacity && mIndex.size() > 1) {
            appendRemove(eldest.next());
            eldest = mIndex.keySet().iterator();
        }
        if (mRaf.length() > 2 * mSize + 1024 * 1024) {
            compact();
        }
    }

    /** 只保留有效记录重写文件，按最近使用的顺序 */
    private void compact() throws IOException {
        File tmp = new File(mFile.getPath() + ".tmp");
        DiskCacheFile copy = new DiskCacheFile(tmp, Integer.MAX_VALUE);
        for (Map.Entry<String, IndexEntry> entry : new LinkedHashMap<String, IndexEntry>(mIndex).entrySet()) {
            Entry value = get(entry.getKey());
            if (value != null) {
                copy.put(entry.getKey(), value.data, value.description);
            }
        }
        copy.close();
        mRaf.close();
        mIndex.clear();
        mSize = 0;
        if (!tmp.renameTo(mFile)) {
            mFile.delete();
            tmp.renameTo(mFile);
        }
        open();
    }

    /** 缓存数据的总字节数 */
    public synchronized long size() {
        return mSize;
    }

    /** 清空 */
    public synchronized boolean clear() {
        if (mRaf == null) {
            return false;
        }
        try {
            mRaf.setLength(0);
            mIndex.clear();
            mSize = 0;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** 关闭文件 */
    public synchronized void close() {
        if (mRaf != null) {
            try {
                mRaf.close();
            } catch (IOException e) {
                // ignore
            }
            mRaf = null;
        }
    }
}
