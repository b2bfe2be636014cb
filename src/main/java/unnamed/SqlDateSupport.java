/*
 * Probes once, at class load, whether java.sql.Date can be loaded, and publishes the result
 * together with matching Gson support objects. When the class is available, the two DateType
 * instances convert a java.util.Date to java.sql.Date or Timestamp by copying its millisecond
 * value, and the three factories come from Gson's SqlTypesSupport. Otherwise all five are null, so
 * callers must check SQL_DATE_AVAILABLE first.
 */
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
  public static DefaultDateTypeAdapter.DateType<? extends Date> DATE_DATE_TYPE;
  public static DefaultDateTypeAdapter.DateType<? extends Date> TIMESTAMP_DATE_TYPE;
  public static TypeAdapterFactory DATE_FACTORY;
  public static TypeAdapterFactory TIME_FACTORY;
  public static TypeAdapterFactory TIMESTAMP_FACTORY;

  static {
    boolean sqlDateAvailable;
    try {
      // Only loadability is tested. ClassNotFoundException is the single failure treated as
      // unavailable; any other error propagates out of class initialisation.
      Class.forName("java.sql.Date");
      sqlDateAvailable = true;
    } catch (ClassNotFoundException e) {
      sqlDateAvailable = false;
    }
    SQL_DATE_AVAILABLE = sqlDateAvailable;
    if (SQL_DATE_AVAILABLE) {
      DATE_DATE_TYPE = new DefaultDateTypeAdapter.DateType<java.sql.Date>(java.sql.Date.class) {
            @Override protected java.sql.Date fromDate(Date date) {
                return new java.sql.Date(date.getTime());
            }
      };
      TIMESTAMP_DATE_TYPE = new DefaultDateTypeAdapter.DateType<Timestamp>(Timestamp.class) {
            @Override protected Timestamp fromDate(Date date) {
                return new Timestamp(date.getTime());
            }
      };

      DATE_FACTORY = SqlTypesSupport.DATE_FACTORY;
      TIME_FACTORY = SqlTypesSupport.TIME_FACTORY;
      TIMESTAMP_FACTORY = SqlTypesSupport.TIMESTAMP_FACTORY;
    } else {
      DATE_DATE_TYPE = null;
      TIMESTAMP_DATE_TYPE = null;
      DATE_FACTORY = null;
      TIME_FACTORY = null;
      TIMESTAMP_FACTORY = null;
    }
  }
}
