/*
 * Holds the outcome of a network request as one of two nested types. Failure carries the exception
 * and Success carries the data, which may be null. The constructor is private, so only these
 * nested classes can extend Result. Both subclasses define value equality and hashing over their
 * single field.
 */
package app.updater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * The result of a network request
 */
public abstract class Result {
    /**
     * Public entry point that ignores the marker argument and delegates to the private
     * constructor.
     */
    public Result(DefaultConstructorMarker marker) {
        this();
    }

    private Result() {}

    /**
     * Failed to download/parse
     *
     * @param exception the exception thrown
     */
    public static final class Failure extends Result {
        private final Exception exception;

        public Failure(@NonNull Exception exception) {
            // Throws if the exception is null, so a Failure always holds a non-null exception.
            Intrinsics.checkNotNullParameter(
                exception,
                "exception"
            );
            this.exception = exception;
        }

        public String toString() {
            return "Failure(exception=" + this.exception + ")";
        }

        public int hashCode() {
            return this.exception.hashCode();
        }

        public boolean equals(@Nullable Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof Failure)) {
                return false;
            } else {
                Failure subclass = (Failure) other;
                // Exception does not override equals, so two Failures are equal only when they
                // hold the same exception instance.
                return Intrinsics.areEqual(this.exception, subclass.exception);
            }
        }
    }

    /**
     * Finished, can continue with the result data
     *
     * @param data the result data, e.g. a JSONObject
     */
    public static final class Success<T> extends Result {
        private final T data;

        public Success(@Nullable T data) {
            this.data = data;
        }

        public final T getData() {
            return this.data;
        }

        public String toString() {
            return "Success(data=" + this.data + ")";
        }

        public int hashCode() {
            Object value = this.data;
            // Null data hashes to 0, which stays consistent with equals treating two null-data
            // Successes as equal.
            return value == null ? 0 : value.hashCode();
        }

        public boolean equals(@Nullable Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof Success)) {
                return false;
            } else {
                Success subclass = (Success) other;
                return Intrinsics.areEqual(this.data, subclass.data);
            }
        }
    }
}
