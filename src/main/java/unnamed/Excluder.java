/*
 * Decides, per class and per field, whether Gson skips it when writing or reading JSON. The tests
 * combine a version checked against Since and Until, a modifier mask, inner, anonymous and local
 * class rules, an optional Expose requirement and per-direction ExclusionStrategy lists. As a
 * TypeAdapterFactory, create answers for whole types, while excludesField is the field-level test.
 * Settings change only on a clone, so excludeFieldsWithoutExposeAnnotation returns a new Excluder
 * and INSTANCE keeps the defaults.
 */
package unnamed;

import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.Since;
import com.google.gson.annotations.Until;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class Excluder implements TypeAdapterFactory, Cloneable {
  public static final Excluder INSTANCE = new Excluder();

  /**
   * -1.0 means no version is set and turns every Since/Until check off.
   */
  private double version = -1.0D;
  /**
   * A field carrying any of these modifier bits is excluded; by default that is transient and
   * static fields.
   */
  private int modifiers;
  private boolean serializeInnerClasses;
  private boolean requireExpose;
  private List<ExclusionStrategy> serializationStrategies;
  private List<ExclusionStrategy> deserializationStrategies;

  {
	  this.modifiers = Modifier.TRANSIENT | Modifier.STATIC;
	  this.serializeInnerClasses = true;
	  this.serializationStrategies = Collections.emptyList();
	  this.deserializationStrategies = Collections.emptyList();
  }

  /**
   * Class-level rules shared by both directions: a failing version check, a non-static member
   * class while inner classes are off, or an anonymous or local class.
   */
  private boolean excludeClassChecks(Class<?> clazz) {
    if (this.version != -1.0D && !this.isValidVersion(clazz.getAnnotation(Since.class), clazz.getAnnotation(Until.class))) {
      return true;
    } else if (!this.serializeInnerClasses && this.isInnerClass(clazz)) {
      return true;
    } else {
      return this.isAnonymousOrLocal(clazz);
    }
  }

  /**
   * True as soon as one strategy for the chosen direction skips the class; false for an empty
   * list.
   */
  private boolean excludeClassInStrategies(Class<?> clazz, boolean serialize) {
    Iterator<ExclusionStrategy> iterator = (serialize ? this.serializationStrategies : this.deserializationStrategies).iterator();

    ExclusionStrategy exclusionStrategy;
    do {
      if (!iterator.hasNext()) {
        return false;
      }

      exclusionStrategy = iterator.next();
    } while (!exclusionStrategy.shouldSkipClass(clazz));

    return true;
  }

  /**
   * Enums and static classes are exempt, so an enum constant with its own body still passes.
   */
  private boolean isAnonymousOrLocal(Class<?> clazz) {
    return !Enum.class.isAssignableFrom(clazz) && !this.isStatic(clazz) && (clazz.isAnonymousClass() || clazz.isLocalClass());
  }

  private boolean isInnerClass(Class<?> clazz) {
    return clazz.isMemberClass() && !this.isStatic(clazz);
  }

  private boolean isStatic(Class<?> clazz) {
    return (clazz.getModifiers() & Modifier.STATIC) != 0;
  }

  /**
   * A Since value above the version excludes: with version 1.5, Since(2.0) fails and Since(1.5)
   * passes.
   */
  private boolean isValidSince(Since annotation) {
    return annotation == null || !(annotation.value() > this.version);
  }

  /**
   * An Until value at or below the version excludes: with version 1.5, Until(1.5) fails and
   * Until(1.6) passes.
   */
  private boolean isValidUntil(Until annotation) {
    return annotation == null || !(annotation.value() <= this.version);
  }

  private boolean isValidVersion(Since since, Until until) {
    return this.isValidSince(since) && this.isValidUntil(until);
  }

  @Override
  public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {
    Class<? super T> rawType = type.getRawType();
    boolean skipSerialize = this.excludeClassChecks(rawType) || this.excludeClassInStrategies(rawType, true);
    boolean skipDeserialize = this.excludeClassChecks(rawType) || this.excludeClassInStrategies(rawType, false);
    // Returning null when neither direction is excluded lets Gson ask the next factory for this
    // type.
    if (!skipSerialize && !skipDeserialize) {
      return null;
    } else {
      return new TypeAdapter<T>() {
        private TypeAdapter<T> delegate;

        @Override
        public T read(JsonReader in) throws IOException {
          if (skipDeserialize) {
            // skipValue consumes the whole value so the reader stays at the next token even though
            // null is returned.
            in.skipValue();
            return null;
          } else {
            return this.delegate().read(in);
          }
        }

        @Override
        public void write(JsonWriter out, T value) throws IOException {
          if (skipSerialize) {
            // An excluded type is written as JSON null, not left out.
            out.nullValue();
          } else {
            this.delegate().write(out, value);
          }

        }

        // Looked up on first use and cached, passing this Excluder to getDelegateAdapter; never looked up
        // for an excluded direction.
        private TypeAdapter<T> delegate() {
          TypeAdapter delegate = this.delegate;
          if (delegate == null) {
            delegate = gson.getDelegateAdapter(Excluder.this, type);
            this.delegate = delegate;
          }

          return delegate;
        }
      };
    }
  }

  @Override
  protected Excluder clone() {
    try {
      // A shallow copy, so the strategy lists are shared with the original.
      return (Excluder) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }

  public boolean excludesClass(Class<?> clazz, boolean serialize) {
    return this.excludeClassChecks(clazz) || this.excludeClassInStrategies(clazz, serialize);
  }

  /**
   * Tests run in a fixed order and the first match wins: modifier mask, version, synthetic,
   * Expose, the field's declared type against the inner and anonymous/local rules, then the
   * strategies for the requested direction.
   */
  public boolean excludesField(Field field, boolean serialize) {
    if ((this.modifiers & field.getModifiers()) != 0) {
      return true;
    } else if (this.version != -1.0D && !this.isValidVersion(field.getAnnotation(Since.class), field.getAnnotation(Until.class))) {
      return true;
    } else if (field.isSynthetic()) {
      return true;
    } else {
      // Here a field needs Expose with the flag for this direction set.
      if (this.requireExpose) {
        Expose annotation = field.getAnnotation(Expose.class);
        if (annotation == null || (serialize ? !annotation.serialize() : !annotation.deserialize())) {
          return true;
        }
      }

      if (!this.serializeInnerClasses && this.isInnerClass(field.getType())) {
        return true;
      } else if (this.isAnonymousOrLocal(field.getType())) {
        return true;
      } else {
        List<ExclusionStrategy> strategies = serialize ? this.serializationStrategies : this.deserializationStrategies;
        if (!strategies.isEmpty()) {
          // Built only when some strategy will read it.
          FieldAttributes fieldAttributes = new FieldAttributes(field);
          Iterator<ExclusionStrategy> iterator = strategies.iterator();

          while (iterator.hasNext()) {
            ExclusionStrategy exclusionStrategy = iterator.next();
            if (exclusionStrategy.shouldSkipField(fieldAttributes)) {
              return true;
            }
          }
        }

        return false;
      }
    }
  }

  public Excluder excludeFieldsWithoutExposeAnnotation() {
    // Works on a clone so the receiver, including the shared INSTANCE, stays unchanged.
    Excluder result = this.clone();
    result.requireExpose = true;
    return result;
  }

}
