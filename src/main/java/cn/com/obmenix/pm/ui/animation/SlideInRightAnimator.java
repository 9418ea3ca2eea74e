/*
 * Replaces only the add animation of DefaultItemAnimator. animateAdd moves each new row off to the
 * right and queues it; runPendingAnimations first lets the parent start its removes, moves and
 * changes, then slides the queued rows back to zero translation. Added rows sit in pendingAdds
 * until they start and in runningAdds until they end, and isRunning counts both lists so the
 * framework's finished callbacks wait for them. Adds, removes and moves set batchPending, which
 * makes runPendingAnimations register a one-shot isRunning listener that notifies the
 * RecycleAnimatorListener when the batch ends.
 */
package cn.com.obmenix.pm.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Item animator whose added rows slide in from the right edge of the list; removals, moves and
 * changes are animated as usual. After each batch of changes has finished animating, the
 * listener is told.
 */
public class SlideInRightAnimator extends DefaultItemAnimator {

    /**
     * May be null, in which case batches end silently.
     */
    public final RecycleAnimatorListener listener;
    public final List<RecyclerView.ViewHolder> pendingAdds = new ArrayList<>();
    public final List<RecyclerView.ViewHolder> runningAdds = new ArrayList<>();
    /**
     * Set by animateAdd, animateRemove and animateMove and cleared in runPendingAnimations, so
     * each batch registers the finish listener once. A batch containing only changes does not set
     * it.
     */
    public boolean batchPending;

    public SlideInRightAnimator(RecycleAnimatorListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        // Ends any animation still running on a recycled holder first, so the slide starts from a
        // clean state.
        endAnimation(holder);
        View view = holder.itemView;
        View parent = (View) view.getParent();
        // Slides in from the parent's width, or from the screen width when the parent has not been
        // laid out yet and its width is 0.
        float distance = parent != null && parent.getWidth() > 0 ? parent.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
        view.setTranslationX(distance);
        pendingAdds.add(holder);
        batchPending = true;
        // Returning true tells RecyclerView to call runPendingAnimations, which starts the queued
        // slides.
        return true;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        batchPending = true;
        return super.animateRemove(holder);
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        batchPending = true;
        return super.animateMove(holder, fromX, fromY, toX, toY);
    }

    @Override
    public void runPendingAnimations() {
        // The parent's removes, moves and changes are started before the slides.
        super.runPendingAnimations();
        for (final RecyclerView.ViewHolder holder : pendingAdds) {
            final View view = holder.itemView;
            runningAdds.add(holder);
            view.animate().translationX(0).setDuration(getAddDuration())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            dispatchAddStarting(holder);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The view's ViewPropertyAnimator is reused, so the listener is
                            // cleared to keep it from firing on a later animation.
                            view.animate().setListener(null);
                            view.setTranslationX(0);
                            // remove succeeds only once per holder, so a cancel from
                            // endAnimations, which also reaches onAnimationEnd, reports the add as
                            // finished exactly once.
                            if (runningAdds.remove(holder)) {
                                dispatchAddFinished(holder);
                                // The framework's all-finished callback fires only when no other
                                // add, remove or move is still running.
                                if (!isRunning()) {
                                    dispatchAnimationsFinished();
                                }
                            }
                        }
                    }).start();
        }
        pendingAdds.clear();
        if (batchPending) {
            batchPending = false;
            // isRunning with a listener calls it immediately when nothing is running, otherwise
            // once everything has finished.
            isRunning(new ItemAnimatorFinishedListener() {
                @Override
                public void onAnimationsFinished() {
                    if (listener != null) {
                        listener.onAnimationFinished();
                    }
                }
            });
        }
    }

    @Override
    public void endAnimation(@NonNull RecyclerView.ViewHolder holder) {
        holder.itemView.animate().cancel();
        // Only queued adds are finished here; a running add is finished by its own end callback
        // after the cancel above.
        if (pendingAdds.remove(holder)) {
            holder.itemView.setTranslationX(0);
            dispatchAddFinished(holder);
        }
        super.endAnimation(holder);
    }

    @Override
    public void endAnimations() {
        // Queued rows that never started are snapped into place and reported as finished before
        // the parent ends its own animations.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingAdds)) {
            holder.itemView.setTranslationX(0);
            dispatchAddFinished(holder);
        }
        pendingAdds.clear();
        // Iterates a copy because cancel() runs onAnimationEnd, which removes the holder from
        // runningAdds and reports it finished.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(runningAdds)) {
            holder.itemView.animate().cancel();
        }
        super.endAnimations();
    }

    @Override
    public boolean isRunning() {
        return super.isRunning() || !pendingAdds.isEmpty() || !runningAdds.isEmpty();
    }
}
