// Stand-in for the StoriesProgressView library (not served here): a row of segments, one a story,
// each filling over the story duration, with its listener told of next, previous and complete.
package jp.shts.android.storiesprogressview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a horizontal row of progress bars, one per story, and fills the current one from 0 to 1000
 * with a linear ValueAnimator over storyDuration. When a fill ends on its own, finish marks it
 * full and either calls onNext and plays the next, or after the last sets current to -1 and calls
 * onComplete. skip and reverse cancel the animator first, and the cancelled flag keeps that
 * cancel's end callback from calling finish.
 */
public class StoriesProgressView extends LinearLayout {
    public interface StoriesListener {
        void onNext();

        void onPrev();

        void onComplete();
    }

    private static final int MAX = 1000;
    private final List<ProgressBar> segments = new ArrayList<>();
    private long storyDuration = 2000;
    private StoriesListener listener;
    private ValueAnimator animator;
    private int current = -1;

    public StoriesProgressView(Context context) {
        this(context, null);
    }

    public StoriesProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setStoriesCount(int count) {
        removeAllViews();
        segments.clear();
        for (int i = 0; i < count; i++) {
            ProgressBar segment = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            segment.setMax(MAX);
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            params.setMargins(4, 0, 4, 0);
            addView(segment, params);
            segments.add(segment);
        }
    }

    public void setStoryDuration(long duration) {
        storyDuration = duration;
    }

    public void setStoriesListener(StoriesListener listener) {
        this.listener = listener;
    }

    public void startStories() {
        startStories(0);
    }

    /** Fills the segments before from and plays the one at from. */
    public void startStories(int from) {
        for (int i = 0; i < segments.size(); i++) {
            segments.get(i).setProgress(i < from ? MAX : 0);
        }
        play(from);
    }

    public void skip() {
        if (current >= 0) {
            stopAnimator();
            finish(current);
        }
    }

    /** Goes back one story; at the first it plays that one again. */
    public void reverse() {
        if (current < 0) {
            return;
        }
        stopAnimator();
        segments.get(current).setProgress(0);
        if (current > 0) {
            segments.get(current - 1).setProgress(0);
            int previous = current - 1;
            if (listener != null) listener.onPrev();
            play(previous);
        } else {
            play(0);
        }
    }

    public void pause() {
        if (animator != null) animator.pause();
    }

    public void resume() {
        if (animator != null) animator.resume();
    }

    public void destroy() {
        stopAnimator();
        current = -1;
    }

    private void play(int index) {
        if (index < 0 || index >= segments.size()) {
            return;
        }
        current = index;
        ProgressBar segment = segments.get(index);
        animator = ValueAnimator.ofInt(0, MAX);
        animator.setDuration(storyDuration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> segment.setProgress((Integer) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) finish(index);
            }
        });
        animator.start();
    }

    private void finish(int index) {
        segments.get(index).setProgress(MAX);
        if (index + 1 < segments.size()) {
            if (listener != null) listener.onNext();
            play(index + 1);
        } else {
            current = -1;
            if (listener != null) listener.onComplete();
        }
    }

    private void stopAnimator() {
        if (animator != null) {
            ValueAnimator old = animator;
            animator = null;
            old.cancel();
        }
    }
}
