// Stand-in for the Facebook Android SDK's FacebookCallback: outcome of a Facebook operation.
package com.facebook;

public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
