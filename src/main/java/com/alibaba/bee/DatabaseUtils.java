/*
 * Builds SQLite statement strings from the column metadata that TableInfoCache loads for a
 * DataModel class. These include CREATE TABLE, INSERT and UPDATE templates with "?" placeholders,
 * ALTER TABLE ADD, DROP and DELETE, and CREATE INDEX statements grouped from per-column index
 * names. Table names go through Android's SQL string escaping, while column and index names are
 * appended as given. Where a model is passed, an empty table argument falls back to the model's
 * own table name. getTableName works in the other direction, pulling a table name back out of
 * INSERT, REPLACE or SELECT text.
 */
package com.alibaba.bee;

import android.text.TextUtils;

import com.alibaba.bee.impl.table.DataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ColumnConfig;
import unnamed.DataModel;
import unnamed.TableInfo;
import unnamed.TableInfoCache;

public class DatabaseUtils {

    /**
     * Indexed by the CONFLICT_* constants, so CONFLICT_REPLACE (5) yields "INSERT" + " OR REPLACE
     * " + " INTO ", with a doubled space that SQLite ignores. A value outside 0 to 5 throws
     * ArrayIndexOutOfBoundsException when the statement is built.
     */
    private static final String[] CONFLICT_VALUES = new String[]
            {"", " OR ROLLBACK ", " OR ABORT ", " OR FAIL ", " OR IGNORE ", " OR REPLACE "};
    /**
     * Each constant is an index into CONFLICT_VALUES, so the two must stay in the same order.
     */
    public static final int CONFLICT_NONE = 0;
    public static final int CONFLICT_ROLLBACK = 1;
    public static final int CONFLICT_ABORT = 2;
    public static final int CONFLICT_FAIL = 3;
    public static final int CONFLICT_IGNORE = 4;
    public static final int CONFLICT_REPLACE = 5;


    /**
     * Android's escaping wraps the value in single quotes and doubles any quote inside, so
     * my'table becomes 'my''table'.
     */
    public static void appendEscapedString(StringBuilder sb, String sqlString) {
        android.database.DatabaseUtils.appendEscapedSQLString(sb, sqlString);
    }

    /**
     * Only null and "" count as blank; a string of spaces is returned unchanged.
     */
    public static String defaultIfBlank(String str, String defaultStr) {
        return str == null || str.length() == 0 ? defaultStr : str;
    }

    /**
     * Returns 0 for null, empty or unparseable input such as "12a", so a real 0 cannot be told
     * apart from a failed parse.
     */
    public static int toInt(String str) {
        int ret = 0;
        if (!TextUtils.isEmpty(str)) {
            try {
                ret = Integer.parseInt(str);
            } catch (NumberFormatException e) {
                //ignore
            }
        }

        return ret;
    }


    /**
     * Uses actualTableName when it is non-empty, and otherwise the model's table name. Each column
     * is rendered in getColumns() order through appendColumnArg and separated by commas. For
     * example, table t with an auto-increment id starts CREATE TABLE IF NOT EXISTS 't'(id INTEGER
     * NOT NULL PRIMARY KEY AUTOINCREMENT.
     */
    public static String getCreateTableStatement(Class<? extends DataModel> dataModel, String actualTableName) {
        TableInfo<?> tableInfo = getTableInfo(dataModel);
        String tableName = TextUtils.isEmpty(actualTableName) ? tableInfo.getTableName() : actualTableName;
        StringBuilder sb = new StringBuilder(256);

        sb.append("CREATE TABLE IF NOT EXISTS ");
        appendEscapedString(sb, tableName);
        sb.append('(');
        boolean b = true;
        for (ColumnConfig type : tableInfo.getColumns()) {
            if (b) {
                b = false;
            } else {
                sb.append(",");
            }

            appendColumnArg(type, sb);
        }

        sb.append(')');
        return sb.toString();
    }

    public static String getDropTableStatement(String tableName) {
        StringBuilder sb = new StringBuilder(32);
        sb.append("DROP TABLE IF EXISTS ");
        appendEscapedString(sb, tableName);

        return sb.toString();
    }

    /**
     * With no WHERE clause, every row is deleted while the table itself remains.
     */
    public static String getClearTableStatement(String tableName) {
        StringBuilder sb = new StringBuilder();
        sb.append("DELETE FROM ");
        appendEscapedString(sb, tableName);

        return sb.toString();
    }

    /**
     * Unlike the table builders, the index name is not escaped and there is no IF EXISTS, so
     * SQLite reports an error for a missing index.
     */
    public static String getDropIndexStatement(String indexName) {
        return "DROP INDEX " + indexName;
    }


    /**
     * Builds the INSERT statement for the model's table.
     *
     * @param dataModel the Class type of the table model
     * @param table     the actual table name, or empty for the model's own
     * @return the INSERT statement with a "?" placeholder per column
     */
    public static String getInsertStatement(Class<? extends DataModel> dataModel, String table) {
        return getInsertWithOnConflict(dataModel, table, CONFLICT_NONE);
    }

    /**
     * Builds the INSERT OR REPLACE statement for the model's table.
     *
     * @param dataModel the Class type of the table model
     * @param table     the actual table name, or empty for the model's own
     * @return the INSERT OR REPLACE statement with a "?" placeholder per column
     */
    public static String getReplaceStatement(Class<? extends DataModel> dataModel, String table) {
        return getInsertWithOnConflict(dataModel, table, CONFLICT_REPLACE);
    }


    /**
     * Passing keepId true keeps auto-increment columns in the column list, so the caller binds the
     * id itself. The other overloads omit those columns and leave the id to SQLite.
     */
    public static String getReplaceStatementWithId(Class<? extends DataModel> dataModel, String table) {
        return getInsertWithOnConflict(getTableInfo(dataModel), table, CONFLICT_REPLACE, true);
    }

    /**
     * Builds an INSERT statement with the given conflict clause.
     *
     * @param dataModel          the Class type of the table model
     * @param table              the actual table name, or empty for the model's own
     * @param conflictAlgorithm  One of the values CONFLICT_*
     * @return the INSERT statement with a "?" placeholder per column
     */
    public static String getInsertWithOnConflict(Class<? extends DataModel> dataModel, String table, int conflictAlgorithm) {
        return getInsertWithOnConflict(getTableInfo(dataModel), table, conflictAlgorithm, false);
    }

    /**
     * The column list and the VALUES list grow in the same loop, so their counts always match. For
     * example, columns id (auto-increment), name and age with CONFLICT_NONE and keepId false give
     * INSERT INTO 't'(name,age) VALUES (?,?).
     */
    private static String getInsertWithOnConflict(TableInfo<?> tableInfo, String table, int conflictAlgorithm, boolean keepId) {
        String tableName = TextUtils.isEmpty(table) ? tableInfo.getTableName() : table;

        StringBuilder sb = new StringBuilder(128);
        sb.append("INSERT");
        sb.append(CONFLICT_VALUES[conflictAlgorithm]);
        sb.append(" INTO ");
        appendEscapedString(sb, tableName);
        sb.append('(');

        boolean b = true;
        StringBuilder valuesSb = new StringBuilder(32);

        for (ColumnConfig type : tableInfo.getColumns()) {
            if (!type.autoIncrement || keepId) {
                if (b) {
                    b = false;
                    valuesSb.append("?");
                } else {
                    sb.append(",");
                    valuesSb.append(",?");
                }

                sb.append(type.columnName);
            }

        }

        sb.append(") VALUES (");
        sb.append(valuesSb);
        sb.append(')');

        return sb.toString();
    }


    /**
     * Builds the UPDATE statement, without a WHERE clause, for the model's table.
     *
     * @param dataModel     the Class type of the table model
     * @param table         the actual table name, or empty for the model's own
     * @return the UPDATE statement with a "?" placeholder per column
     */
    public static String getUpdateStatement(Class<? extends DataModel> dataModel, String table) {
        TableInfo<?> tableInfo = getTableInfo(dataModel);
        return getUpdateStatement(tableInfo, table);
    }

    /**
     * Auto-increment columns are left out, so columns id (auto-increment), name and age give
     * UPDATE 't' SET name=?,age=?, and callers bind values in that column order.
     */
    private static String getUpdateStatement(TableInfo<? extends DataModel> tableInfo, String table) {
        String tableName = TextUtils.isEmpty(table) ? tableInfo.getTableName() : table;

        StringBuilder sb = new StringBuilder(128);
        sb.append("UPDATE ");
        appendEscapedString(sb, tableName);
        sb.append(" SET ");

        boolean b = true;

        for (ColumnConfig type : tableInfo.getColumns()) {
            if (!type.autoIncrement) {
                if (b) {
                    b = false;
                } else {
                    sb.append(",");
                }

                sb.append(type.columnName);
                sb.append("=?");
            }
        }

        return sb.toString();
    }

    /**
     * An auto-increment column always becomes INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ignoring
     * its type, default and nullability. Any other column gets its DataType value, then an
     * optional DEFAULT, then NOT NULL when it is not nullable.
     */
    private static void appendColumnArg(ColumnConfig typeDescriptor, StringBuilder sb) {
        DataType type = typeDescriptor.converter.getDataType();

        sb.append(typeDescriptor.columnName);
        if (typeDescriptor.autoIncrement) {
            sb.append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT");
        } else {
            sb.append(" ");
            sb.append(type.getValue());

            Object defaultValue = typeDescriptor.defaultValue;

            if (defaultValue != null) {
                sb.append(" DEFAULT ");

                // Only TEXT defaults are quoted and escaped. Other types append
                // defaultValue.toString() as a bare literal, so a default of 5 gives DEFAULT 5.
                if (type == DataType.TEXT) {
                    appendEscapedString(sb, defaultValue.toString());
                } else {
                    sb.append(defaultValue);
                }
            }

            if (!typeDescriptor.nullable) {
                sb.append(" NOT NULL");
            }
        }
    }

    /**
     * Returns null rather than a statement for a null column, so callers must check before
     * executing.
     */
    public static String getAddColumnStatement(String tableName, ColumnConfig newColumn) {
        if (newColumn == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder(128);
        sb.append("ALTER TABLE ");
        appendEscapedString(sb, tableName);

        sb.append(" ADD ");

        appendColumnArg(newColumn, sb);

        return sb.toString();
    }

    public static String[] getColumnNames(Class<? extends DataModel> dataModel) {
        return getTableInfo(dataModel).getColumnNames();
    }

    /**
     * A best-effort parse that returns null when nothing matches. Trimmed text shorter than 14
     * characters and commands other than INS, REP and SEL are never examined. The search runs on
     * upper-cased text, but the name is cut from sqlTrimmed, so its original case is kept.
     */
    public static String getTableName(String sql) {
        String tableName = null;
        String sqlTrimmed = sql.trim();
        int sqlTrimmedLen = sqlTrimmed.length();
        if (sqlTrimmedLen >= 14) {

            String cmd = sqlTrimmed.substring(0, 3).toUpperCase();
            if (cmd.equals("INS") || (cmd.equals("REP"))) {
                int tableStart = sqlTrimmed.indexOf("(", 14);
                if (tableStart != -1) {
                    // The search starts at index 6, so tableWithOneSpaceIndex + 6 is the absolute
                    // start of " INTO ", and adding 6 more skips it. For example, "INSERT INTO
                    // 'people'(a) VALUES(?)" gives "(" at 20 and index 0, so the slice 12 to 20 is
                    // 'people', which becomes people.
                    String tableWithOneSpace = sqlTrimmed.substring(6, tableStart).toUpperCase();
                    int tableWithOneSpaceIndex = tableWithOneSpace.indexOf(" INTO ");
                    if (tableWithOneSpaceIndex != -1) {
                        String table = sqlTrimmed.substring(tableWithOneSpaceIndex + 12, tableStart).trim();
                        tableName = trimQuotes((table));
                    }
                }
            } else if (cmd.equals("SEL")) {
                //SELECT * FROM Customer WHERE Last_Name  = 'Black'
                String upperSql = sqlTrimmed.toUpperCase();
                int fromIndex = upperSql.indexOf(" FROM ", 8);

                if (fromIndex != -1) {
                    fromIndex += 6;
                    String withoutFrom = upperSql.substring(fromIndex).trim();
                    // Counts the spaces that trim removed after FROM, so the end index maps back
                    // into sqlTrimmed. For example, "SELECT * FROM people;" gives fromIndex 14 and
                    // preLength 0, so the slice 14 to 21 is people; and then people.
                    int preLength = sqlTrimmedLen - fromIndex - withoutFrom.length();
                    int tableEndWithEmpty = withoutFrom.indexOf(" ");
                    if (tableEndWithEmpty == -1) {
                        tableEndWithEmpty = withoutFrom.length();
                    }

                    String table = sqlTrimmed.substring(fromIndex, tableEndWithEmpty + fromIndex + preLength).trim();
                    //strip a trailing ";", like in "SELECT * FROM people;"
                    if (table.endsWith(";")) {
                        table = table.substring(0, table.length() - 1);
                    }
                    tableName = trimQuotes(table);
                }
            }
        }

        return tableName;
    }

    /**
     * Strips one pair of surrounding single quotes, as appendEscapedString adds them. A lone "'"
     * or a name quoted on one side only is returned unchanged.
     */
    private static String trimQuotes(String text) {
        int textLength = text.length();
        if (textLength > 1 && text.charAt(0) == '\'' && text.charAt(textLength - 1) == '\'') {
            return text.substring(1, textLength - 1);
        }

        return text;
    }

    /**
     * Throws IllegalArgumentException instead of returning null, so every builder taking a model
     * class fails the same way when TableInfoCache yields no TableInfo.
     */
    public static TableInfo<?> getTableInfo(Class<? extends DataModel> dataModel) {
        TableInfo<?> tableInfo = TableInfoCache.getInstance().getOrLoad(dataModel);
        if (tableInfo == null) {
            throw new IllegalArgumentException("Class " + dataModel.getSimpleName() + " is not a valid TableEntry");
        }

        return tableInfo;
    }

    /**
     * Plain and unique indexes are gathered into separate maps keyed by index name. All plain
     * CREATE INDEX statements are emitted before the UNIQUE ones, and the order inside each group
     * follows HashMap iteration. Names are prefixed with actualTableName as passed, before the
     * fallback below, so a null table leaves them unprefixed.
     */
    public static List<String> getCreateIndexStatements(Class<? extends DataModel> dataModel, String actualTableName) {

        List<String> indexStatements = new ArrayList<String>();
        TableInfo<?> tableInfo = getTableInfo(dataModel);
        Map<String, List<IndexInfo>> indexes = new HashMap<String, List<IndexInfo>>();
        Map<String, List<IndexInfo>> uniqueIndexes = new HashMap<String, List<IndexInfo>>();

        for (ColumnConfig type : tableInfo.getColumns()) {
            addIndexInfo(actualTableName, type, indexes, false);
            addIndexInfo(actualTableName, type, uniqueIndexes, true);
        }

        String tableName = TextUtils.isEmpty(actualTableName) ? tableInfo.getTableName() : actualTableName;

        addCreateIndexStatements(tableName, indexStatements, indexes, false);
        addCreateIndexStatements(tableName, indexStatements, uniqueIndexes, true);

        return indexStatements;
    }

    /**
     * One StringBuilder is reused and cleared with setLength(0) after each statement. Columns are
     * sorted by seq, so uniqueNames "u:2" on a and "u:1" on b give CREATE UNIQUE INDEX IF NOT
     * EXISTS u ON 't'(b,a) when no prefix is added.
     */
    private static void addCreateIndexStatements(String tableName, List<String> indexStatements, Map<String, List<IndexInfo>> indexesHash, boolean unique) {
        StringBuilder sb = new StringBuilder(128);

        Comparator<IndexInfo> seqComparator = new Comparator<IndexInfo>() {
            @Override
            public int compare(IndexInfo lhs, IndexInfo rhs) {

                // Ascending seq. Columns with equal seq keep their insertion order because
                // Collections.sort is stable.
                return lhs.seq - rhs.seq;
            }
        };

        for (Map.Entry<String, List<IndexInfo>> indexEntry : indexesHash.entrySet()) {
            sb.append("CREATE ");

            if (unique) {
                sb.append("UNIQUE ");
            }

            sb.append("INDEX IF NOT EXISTS ");
            sb.append(indexEntry.getKey());
            sb.append(" ON ");
            appendEscapedString(sb, tableName);
            sb.append('(');

            List<IndexInfo> indexInfoList = indexEntry.getValue();
            Collections.sort(indexInfoList, seqComparator);

            boolean first = true;

            for (IndexInfo info : indexInfoList) {
                if (first) {
                    first = false;
                } else {
                    sb.append(",");
                }

                sb.append(info.columnName);
            }

            sb.append(')');

            indexStatements.add(sb.toString());
            sb.setLength(0);
        }
    }


    /**
     * Each entry is "name" or "name:seq". For example, "idx_user:2" becomes index idx_user with
     * seq 2, and "idx_user" alone gets seq 0. Entries that are empty or start with ":" are
     * skipped, and a non-numeric seq becomes 0. A name found on several columns collects all of
     * them into one composite index.
     */
    private static void addIndexInfo(String tableName, ColumnConfig fieldType, Map<String, List<IndexInfo>> indexesHash, boolean unique) {
        String[] indexList = null;

        if (unique) {
            indexList = fieldType.uniqueNames;
        } else {
            indexList = fieldType.indexNames;
        }

        if (indexList != null) {
            for (String index : indexList) {
                if (!TextUtils.isEmpty(index)) {
                    int sepIdx = index.indexOf(":");
                    if (sepIdx != 0) {
                        String indexName = null;
                        int seq = 0;

                        if (sepIdx == -1) {
                            indexName = index;
                        } else {
                            indexName = index.substring(0, sepIdx);
                            seq = toInt(index.substring(sepIdx + 1));
                        }

                        indexName = indexName.trim();
                        // The table prefix gives each table name its own index names, so with
                        // table "t2" the entry "idx" becomes "t2_idx".
                        if (tableName != null) {
                            indexName = tableName + "_" + indexName;
                        }

                        List<IndexInfo> indexInfoList = indexesHash.get(indexName);
                        if (indexInfoList == null) {
                            indexInfoList = new ArrayList<IndexInfo>();
                            indexesHash.put(indexName, indexInfoList);
                        }

                        indexInfoList.add(new IndexInfo(fieldType.columnName, seq));
                    }
                }
            }
        }
    }

    /**
     * Pairs a column with its position in an index. seq only orders the columns and need not be
     * contiguous.
     */
    static class IndexInfo {
        String columnName;
        int seq;

        public IndexInfo(String columnName, int seq) {
            this.columnName = columnName;
            this.seq = seq;
        }
    }
}
