package io.chgocn.plug.view.refresh;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stands in for the app's base library (io.chgocn.plug): pull-to-refresh around one content
 * view. Pulling the content down from its top starts a refresh, pulling it up from its bottom a
 * load of more (as the mode allows); the handler is told, and refreshComplete() closes it.
 */
public class PtrFrameLayout extends FrameLayout {

    public enum Mode {NONE, REFRESH, LOAD_MORE, BOTH}

    private Mode mode = Mode.BOTH;
    private PtrLoadMoreHandler handler;
    private float resistance = 1.7f;
    private float ratioOfHeaderHeightToRefresh = 1.2f;
    private int durationToClose = 200;
    private int durationToCloseHeader = 1000;
    private boolean pullToRefresh;
    private boolean keepHeaderWhenRefresh = true;
    private boolean disableWhenHorizontalMove;

    private View content;
    private boolean busy;
    /** 1 while pulled down, -1 while pulled up, 0 otherwise. */
    private int direction;
    private float downX;
    private float downY;
    private final int touchSlop;

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(getChildCount() - 1);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setPtrHandler(PtrLoadMoreHandler handler) {
        this.handler = handler;
    }

    public void setResistance(float resistance) {
        this.resistance = resistance;
    }

    public void setRatioOfHeaderHeightToRefresh(float ratio) {
        ratioOfHeaderHeightToRefresh = ratio;
    }

    public void setDurationToClose(int duration) {
        durationToClose = duration;
    }

    public void setDurationToCloseHeader(int duration) {
        durationToCloseHeader = duration;
    }

    /** true: the refresh starts as soon as the pull is far enough; false: on release. */
    public void setPullToRefresh(boolean pullToRefresh) {
        this.pullToRefresh = pullToRefresh;
    }

    public void setKeepHeaderWhenRefresh(boolean keep) {
        keepHeaderWhenRefresh = keep;
    }

    public void disableWhenHorizontalMove(boolean disable) {
        disableWhenHorizontalMove = disable;
    }

    /** Starts a refresh as if pulled, once the main thread is done with what it is doing. */
    public void autoRefresh() {
        new Handler(Looper.getMainLooper()).post(() -> start(1));
    }

    public void autoLoadMore(boolean atOnce) {
        start(-1);
    }

    /** Ends the refresh or load in progress and closes the header. */
    public void refreshComplete() {
        busy = false;
        showStatus(direction, STATUS_DONE);
        moveContent(0, durationToCloseHeader);
        direction = 0;
    }

    protected static final int STATUS_PULL = 0;
    protected static final int STATUS_RELEASE = 1;
    protected static final int STATUS_BUSY = 2;
    protected static final int STATUS_DONE = 3;

    /** Shows the state of a pull (direction 1 down, -1 up); PtrClassicFrameLayout draws it. */
    protected void showStatus(int direction, int status) {
    }

    /** Height of the header (or footer) the content moves away to show. */
    protected int getHeaderHeight() {
        return (int) (60 * getResources().getDisplayMetrics().density);
    }

    private boolean allows(int direction) {
        return direction > 0 ? mode == Mode.REFRESH || mode == Mode.BOTH
                : mode == Mode.LOAD_MORE || mode == Mode.BOTH;
    }

    private void start(int direction) {
        if (busy || handler == null) {
            return;
        }
        busy = true;
        this.direction = direction;
        showStatus(direction, STATUS_BUSY);
        moveContent(keepHeaderWhenRefresh ? direction * getHeaderHeight() : 0, durationToClose);
        if (direction > 0) {
            handler.onRefreshBegin(this);
        } else {
            handler.onLoadMoreBegin(this);
        }
    }

    private void moveContent(float offset, int duration) {
        if (content != null) {
            content.animate().translationY(offset).setDuration(duration).start();
        }
    }

    /** Follows a gesture until it becomes a pull the mode allows; true once it has. */
    private boolean startsPull(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            direction = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - downX;
            float dy = ev.getY() - downY;
            if (Math.abs(dy) < touchSlop || (disableWhenHorizontalMove && Math.abs(dx) > Math.abs(dy))) {
                return false;
            }
            int pull = dy > 0 ? 1 : -1;
            if (allows(pull) && !content.canScrollVertically(-pull)) {
                direction = pull;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !busy && content != null && startsPull(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (busy || content == null) {
            return super.onTouchEvent(ev);
        }
        if (direction == 0) {
            startsPull(ev);
            return true;
        }
        float offset = (ev.getY() - downY) / resistance;
        offset = direction > 0 ? Math.max(0, offset) : Math.min(0, offset);
        boolean farEnough = Math.abs(offset) >= getHeaderHeight() * ratioOfHeaderHeightToRefresh;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                content.setTranslationY(offset);
                showStatus(direction, farEnough ? STATUS_RELEASE : STATUS_PULL);
                if (pullToRefresh && farEnough) {
                    start(direction);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (farEnough) {
                    start(direction);
                } else {
                    moveContent(0, durationToClose);
                    direction = 0;
                }
                return true;
            default:
                return true;
        }
    }
}
