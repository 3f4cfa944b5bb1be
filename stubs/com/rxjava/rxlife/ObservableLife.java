// Replacement for the RxLife library (not served here): only the members this app calls.
package com.rxjava.rxlife;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * An Observable bound to a lifecycle owner: each subscription is disposed when the owner
 * reaches ON_DESTROY (at once if it is already destroyed). Subscribe on the main thread.
 */
public final class ObservableLife<T> {

    private final Observable<T> upstream;
    private final LifecycleOwner owner;

    ObservableLife(Observable<T> upstream, LifecycleOwner owner) {
        this.upstream = upstream;
        this.owner = owner;
    }

    public Disposable subscribe(Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        Disposable disposable = upstream.subscribe(onNext, onError);
        disposeOnDestroy(disposable);
        return disposable;
    }

    /** On ON_DESTROY ends the subscription upstream of the observer, which may not itself be disposable. */
    public void subscribe(Observer<? super T> observer) {
        upstream.doOnSubscribe(this::disposeOnDestroy).subscribe(observer);
    }

    private void disposeOnDestroy(Disposable disposable) {
        Lifecycle lifecycle = owner.getLifecycle();
        if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
            disposable.dispose();
            return;
        }
        lifecycle.addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    lifecycle.removeObserver(this);
                    disposable.dispose();
                }
            }
        });
    }
}
