package unnamed;

import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.sql.SqlTypesSupport;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Provides the java.sql date types when the java.sql classes are available.
 */
@SuppressWarnings("checkstyle:javadocmethod")
public final class SqlDateSupport {
  public static final boolean SQL_DATE_AVAILABLE;
  public static DefaultDateTypeAdapter.DateType<? extends Date> SQL_DATE_FACTORY;
  public static DefaultDateTypeAdapter.DateType<? extends Date> SQL_TIMESTAMP_FACTORY;
  public static TypeAdapterFactory DATE_TYPE;
  public static TypeAdapterFactory TIME_TYPE;
  public static TypeAdapterFactory TIMESTAMP_TYPE;

  static {
    boolean sqlDateAvailable;
    try {
      Class.forName("java.sql.Date");
      sqlDateAvailable = true;
    } catch (ClassNotFoundException e) {
      sqlDateAvailable = false;
    }
    SQL_DATE_AVAILABLE = sqlDateAvailable;
    if (SQL_DATE_AVAILABLE) {
      SQL_DATE_FACTORY = new DefaultDateTypeAdapter.DateType<java.sql.Date>(java.sql.Date.class) {
            // Built from epoch milliseconds, so the instant carries over unchanged.
            @Override protected java.sql.Date fromDate(Date date) {
                return new java.sql.Date(date.getTime());
            }
      };
      SQL_TIMESTAMP_FACTORY = new DefaultDateTypeAdapter.DateType<Timestamp>(Timestamp.class) {
            @Override protected Timestamp fromDate(Date date) {
                return new Timestamp(date.getTime());
            }
      };

      DATE_TYPE = SqlTypesSupport.DATE_FACTORY;
      TIME_TYPE = SqlTypesSupport.TIME_FACTORY;
      TIMESTAMP_TYPE = SqlTypesSupport.TIMESTAMP_FACTORY;
    } else {
      SQL_DATE_FACTORY = null;
      SQL_TIMESTAMP_FACTORY = null;
      DATE_TYPE = null;
      TIME_TYPE = null;
      TIMESTAMP_TYPE = null;
    }
  }
}
