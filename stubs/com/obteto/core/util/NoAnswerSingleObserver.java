// Stand-in for the Pmpd SDK's fire-and-forget observer (the maker's SDK, served nowhere).
package com.obteto.core.util;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

public class NoAnswerSingleObserver<T> implements SingleObserver<T> {
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onSuccess(T t) {
    }

    @Override
    public void onError(Throwable e) {
    }
}
