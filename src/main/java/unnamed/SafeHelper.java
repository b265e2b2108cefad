package unnamed;

/**
 * get() may open the database on first call.
 */
public interface SafeHelper<T> {

	/**
	 * Returns an SQLite database.
	 * 
	 * @return A {@code SQLiteDatabase} wrapped by helper instance.
	 */
	T get();
}
