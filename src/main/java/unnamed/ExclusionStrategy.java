/*
 * Two yes/no checks, one per class and one per field; true means skip.
 */
package unnamed;

import com.google.gson.FieldAttributes;

public abstract interface ExclusionStrategy
{
  public abstract boolean shouldSkipClass(Class<?> clazz);
  
  public abstract boolean shouldSkipField(FieldAttributes field);
}
