/*
 * Holds the database file name and the schema version that DB_Helper opens it with.
 */
package DB;

public class DB_Parameters {

	public static final int DATABASE_VERSION = 2;

	public static final String DATABASE_NAME = "Tenant.db";
	
}
