/* Stand-in for the unserved library RxBus2 (package com.michaelflisar.rxbus2): only the members this app calls. */
package com.michaelflisar.rxbus2;

import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.michaelflisar.rxbus2.rx.RxDisposableManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;

/**
 * Subscribes to the events of one class sent under the given keys.
 */
public class RxBusBuilder<T> {
    private final Class<T> type;
    private Object bound;
    private List<String> keys;
    private RxBusMode mode;

    private RxBusBuilder(Class<T> type) {
        this.type = type;
    }

    public static <T> RxBusBuilder<T> create(Class<T> type) {
        return new RxBusBuilder<>(type);
    }

    /** The object whose RxDisposableManager.unsubscribe ends this subscription. */
    public RxBusBuilder<T> withBound(Object bound) {
        this.bound = bound;
        return this;
    }

    public RxBusBuilder<T> withKey(String... keys) {
        this.keys = Arrays.asList(keys);
        return this;
    }

    public RxBusBuilder<T> withMode(RxBusMode mode) {
        this.mode = mode;
        return this;
    }

    public Disposable subscribe(Consumer<T> onNext) {
        Observable<T> observable = RxBus.get().events()
                .filter(new Predicate<RxBus.Event>() {
                    @Override
                    public boolean test(RxBus.Event e) {
                        return (keys == null || keys.contains(e.key)) && type.isInstance(e.value);
                    }
                })
                .map(new Function<RxBus.Event, T>() {
                    @Override
                    public T apply(RxBus.Event e) {
                        return type.cast(e.value);
                    }
                });
        if (mode == RxBusMode.Main) observable = observable.observeOn(AndroidSchedulers.mainThread());
        else if (mode == RxBusMode.Background) observable = observable.observeOn(Schedulers.io());
        Disposable disposable = observable.subscribe(onNext);
        if (bound != null) RxDisposableManager.addDisposable(bound, disposable);
        return disposable;
    }
}
