/*
 * Adapts Android's SQLiteStatement to the com.alibaba.bee SQLiteStatement interface: every method
 * delegates directly to the wrapped statement, except bindAllArgsAsStrings, which loops over this
 * wrapper's bindString.
 */
package unnamed;

import android.annotation.TargetApi;

import com.alibaba.bee.SQLiteStatement;

public class SQLiteStatementWrapper implements SQLiteStatement {
    private android.database.sqlite.SQLiteStatement statement;

    public SQLiteStatementWrapper(android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }

    @Override
    public void execute() {
        statement.execute();
    }

    @Override
    public long executeInsert() {
        return statement.executeInsert();
    }

    @Override
    @TargetApi(11)
	public long executeUpdateDelete() {
        return statement.executeUpdateDelete();
    }

    @Override
    public long simpleQueryForLong() {
        return statement.simpleQueryForLong();
    }

    @Override
    public String simpleQueryForString() {
        return statement.simpleQueryForString();
    }

    @Override
    public void bindNull(int index) {
        statement.bindNull(index);
    }

    @Override
    public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }

    @Override
    public void bindDouble(int index, double value) {
        statement.bindDouble(index, value);
    }

    @Override
    public void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        statement.bindBlob(index, value);
    }

    @Override
	public void clearBindings() {
		statement.clearBindings();
	}

    /**
     * Binds with 1-based indices from last to first, so {"a","b"} binds 2 to "b" and then 1 to
     * "a"; a null array binds nothing.
     */
    @Override
	public void bindAllArgsAsStrings(String ... bindArgs) {
		 if (bindArgs != null) {
	            for (int i = bindArgs.length; i != 0; i--) {
	                bindString(i, bindArgs[i - 1]);
	            }
	        }
	}

    @Override
	public void close() {
		statement.close();
	}
}
