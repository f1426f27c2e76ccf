/*
 * An immutable holder for at most one non-null value. A null field marks the empty state, and one
 * shared EMPTY instance serves every type parameter through an unchecked cast.
 */
package app.result;

import java.util.NoSuchElementException;
import java.util.Objects;

public final class OptionalValue<T> {
   private static final OptionalValue<?> EMPTY = new OptionalValue<>();
   private final T value;

   private OptionalValue() {
      this.value = null;
   }

   @SuppressWarnings("unchecked")
   public static <T> OptionalValue<T> empty() {
      // The cast cannot fail at run time, because the shared instance holds no value of any type.
      return (OptionalValue<T>) EMPTY;
   }

   private OptionalValue(T v) {
      this.value = Objects.requireNonNull(v);
   }

   /**
    * of throws NullPointerException on null, while ofNullable sends null to empty() instead.
    */
   public static <T> OptionalValue<T> of(T v) {
      return new OptionalValue<>(v);
   }

   public static <T> OptionalValue<T> ofNullable(T v) {
      return v == null ? empty() : of(v);
   }

   public T get() {
      if (this.value == null) {
         throw new NoSuchElementException("No value present");
      } else {
         return this.value;
      }
   }

   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      } else if (!(obj instanceof OptionalValue)) {
         return false;
      } else {
         OptionalValue<?> other = (OptionalValue<?>)obj;
         // Equality is by contained value, so any two empty instances are equal, and of("a")
         // equals of("a").
         return Objects.equals(this.value, other.value);
      }
   }

   public int hashCode() {
      // An empty instance hashes to 0, the value Objects.hashCode gives for null.
      return Objects.hashCode(this.value);
   }

   public String toString() {
      return this.value != null ? String.format("Optional[%s]", this.value) : "Optional.empty";
   }
}
