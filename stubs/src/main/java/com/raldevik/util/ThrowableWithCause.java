// Stand-in for the maker's interface of throwables that carry a cause.
package com.raldevik.util;

public interface ThrowableWithCause {
    Throwable getCause();
}
