/*
 * Reports an async outcome: the result on success, a message on failure.
 */
package com.valnedor.labs.util;

public interface ResultCallback<T> {
	void onSuccess(T result);

	void onError(String errorMessage);

}
