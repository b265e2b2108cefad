/*
 * Describes how a DataModel class maps to a database table: its entity class, table name and
 * ordered column configs. create reads the Table annotation, collects ColumnConfig entries from
 * the class and all its superclasses, sorts them by index, and returns null when the annotation is
 * missing or no column is found. getColumnNames derives the name array once and caches it.
 */
package unnamed;

import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 表的信息类
 */
public class TableInfo<T extends DataModel> {
    private Class<T> entityClass;
    private String tableName;
    private ColumnConfig[] columns;
    private String[] columnNames;

    /**
     * The array is kept as given, without copying or sorting; create passes one that is already
     * sorted.
     */
    public TableInfo(Class<T> dataClass, String tableName, ColumnConfig[] columnTypes) {
        this.entityClass = dataClass;
        this.tableName = tableName;
        this.columns = columnTypes;
    }

    public String getTableName() {
        return tableName;
    }

    public ColumnConfig[] getColumns() {
        return columns;
    }

    public Class<T> getEntityClass() { return entityClass; }

    /**
     * synchronized so two threads cannot build the cache at once; callers get the cached array
     * itself and must not change it. Returns null when there are no columns.
     */
    public synchronized String[] getColumnNames() {
        if (columns == null) {
            return null;
        }
        if (columnNames == null) {
            int len = columns.length;
            columnNames = new String[len];
            for (int i = 0; i < len; i++) {
                columnNames[i] = columns[i].columnName;
            }
        }
        return columnNames;
    }

    /**
     * 创建TableInfo对象
     * @param clazz 数据库表--java bean 映射类
     */
    public static <T extends DataModel> TableInfo<T> create(Class<T> clazz) {
        TableInfo tableInfo = null;
        Table tableAnnotation = clazz.getAnnotation(Table.class); //获得数据库表相关的注解
        if (tableAnnotation == null) {
            Log.w(TableInfo.class.getSimpleName(), clazz.getName() + " has no Annotation DBTable" );
            return tableInfo;
        }

        String tableName = tableAnnotation.name();
        // With an empty name the simple class name in lower case is used, e.g. ChatMessage maps to
        // table chatmessage.
        if (tableName == null || tableName.length() == 0) {
            tableName = clazz.getSimpleName().toLowerCase();
        }

        ColumnConfig[] columnTypes = parseColumns(clazz);
        if (columnTypes != null) {
            tableInfo = new TableInfo<T>(clazz, tableName, columnTypes);
        }

        return tableInfo;
    }


    public static ColumnConfig[] parseColumns(Class<? extends DataModel> entityClass) {
        List<ColumnConfig> list = new ArrayList<ColumnConfig>();
        Class clazz = entityClass;   //DataModel的类信息
        // Walks up the hierarchy through Object, so columns declared in superclasses are included;
        // fields for which fromField gives null are skipped.
        do {
            Field[] fields = clazz.getDeclaredFields();  //获得类中定义的字段集合
            // 遍历每个字段
            for (Field field : fields) {
                // 获得字段对应的注解类型
                ColumnConfig config = ColumnConfig.fromField(field);
                if (config != null) {
                    list.add(config);
                }
            }
            // 获得父类类型，以遍历父类中的字段集合
            clazz = clazz.getSuperclass();
        } while (clazz != null);

        if (list.isEmpty()) {
            Log.e(TableInfo.class.getSimpleName(), "No fields have a DBColumn annotation in " + entityClass.getName() );
            return null;
        }
        //转为列数组
        ColumnConfig[] columnTypes = list.toArray(new ColumnConfig[list.size()]);
        Arrays.sort(columnTypes, new Comparator<ColumnConfig>() {
            @Override
            public int compare(ColumnConfig lhs, ColumnConfig rhs) {
                // Sorts ascending by index, e.g. indexes 3, 1, 2 come out as 1, 2, 3; Arrays.sort
                // on objects is stable, so equal indexes keep subclass fields before superclass
                // fields.
                return lhs.index - rhs.index;  //定义列按index排序
            }
        });
        return columnTypes;
    }
}
