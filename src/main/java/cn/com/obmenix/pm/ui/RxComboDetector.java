package cn.com.obmenix.pm.ui;

import android.os.SystemClock;
import android.view.View;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

/**
 * Counts rapid taps on a view: each tap emits how many taps came in a row, each within
 * {@link Builder#interval(long)} ms of the one before (default 500 ms). A slower tap starts again
 * at 1. Subscribe on the main thread; unsubscribing clears the view's click listener.
 */
public final class RxComboDetector {

    public static final long DEFAULT_INTERVAL = 500L;

    private RxComboDetector() {
    }

    public static class Builder {

        public View view;
        public long interval = DEFAULT_INTERVAL;

        public Builder view(View view) {
            this.view = view;
            return this;
        }

        public Builder target(View view) {
            return view(view);
        }

        public Builder interval(long millis) {
            this.interval = millis;
            return this;
        }

        public Observable<Integer> build() {
            if (view == null) {
                throw new IllegalStateException("RxComboDetector needs a view");
            }
            final long maxGap = interval;
            return Observable.create(new ViewClickOnSubscribe(view))
                    .map(new Func1<Void, long[]>() {
                        @Override
                        public long[] call(Void click) {
                            // {tap time, combo count}
                            return new long[]{SystemClock.elapsedRealtime(), 1};
                        }
                    })
                    .scan(new Func2<long[], long[], long[]>() {
                        @Override
                        public long[] call(long[] previous, long[] tap) {
                            long count = tap[0] - previous[0] <= maxGap ? previous[1] + 1 : 1;
                            return new long[]{tap[0], count};
                        }
                    })
                    .map(new Func1<long[], Integer>() {
                        @Override
                        public Integer call(long[] combo) {
                            return (int) combo[1];
                        }
                    });
        }
    }
}
