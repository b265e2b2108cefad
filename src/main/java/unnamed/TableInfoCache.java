/*
 * Caches TableInfo per model class in a concurrent map behind a lazily created singleton.
 * getOrLoad builds missing entries with TableInfo.create and stores only non-null results, so a
 * class that fails to load is tried again on the next call.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 存放每个Class对应的表的详细信息(列、索引等信息)。
 *
 */
public class TableInfoCache {

    private ConcurrentHashMap<Class<?>, TableInfo<?>> tableInfos;

    private TableInfoCache() {
        tableInfos = new ConcurrentHashMap<Class<?>, TableInfo<?>>();
    }

    public TableInfo<?> get(Class<? extends DataModel> cls) {
        return tableInfos.get(cls);
    }

    public void put(Class<? extends DataModel> cls, TableInfo<? extends DataModel> tableInfo) {
        tableInfos.put(cls, tableInfo);
    }

    public void remove(Class<? extends DataModel> cls) {
        tableInfos.remove(cls);
    }

    public void clear() {
        tableInfos.clear();
    }

    public TableInfo<?> getOrLoad(Class<? extends DataModel> cls) {
        TableInfo<?> ti = tableInfos.get(cls);
        if (ti == null) {
            ti = TableInfo.create(cls);
            if (ti != null) {
                put(cls, ti);
            }
        }
        return ti;
    }
    
    public static TableInfoCache getInstance() {
    	return SingletonHolder.INSTANCE;
    }
    
    /**
     * The holder class is initialized on the first getInstance call, so the cache is created
     * lazily, and JVM class initialization makes that creation happen once.
     */
    static class SingletonHolder {
    	
    	public static TableInfoCache INSTANCE = new TableInfoCache();

    	private SingletonHolder() {
    	}
    }
}
