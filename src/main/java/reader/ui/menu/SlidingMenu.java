/*
 * Shows or hides the R.id.content child by scrolling this layout's own X offset between 0 and
 * minus the content's measured width. Drags set the offset directly in onTouchEvent. Releases and
 * toggles hand a distance to the Scroller, which computeScroll replays frame by frame. Each offset
 * change reaches onScrollChanged, which maps it to close, open or scrolling callbacks and keeps
 * the closed flag. The first measure parks the view at the closed offset.
 */
package reader.ui.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import uniform.custom.utils.DeviceUtil;

import eldara.business.reader.R;

public class SlidingMenu extends RelativeLayout {

	private Scroller scroller;// 容器滚动中介
	protected View menuView;// 将要显示的菜单view
	protected ViewGroup contentView;// content view,闭合时,它是整个屏幕占满的

	private float lastX, lastY;// 记录手指点击x,y

	private int touchSlop;// Touch后，移动到什么距离算是滑动事件

	private List<OnSlideListener> listeners = new ArrayList<OnSlideListener>();// 监听器列表

	/**
	 * Cleared after the first onMeasure, so the jump to the closed offset happens only once.
	 */
	private boolean pendingInitialScroll = true;// if the onMeasure is the first
												// Measure for initial
	public boolean closed = true;// if the menu is closed
	protected Context context;

	public SlidingMenu(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	/**
	 * Adds a listener
	 * 
	 * @param l
	 *            OnSlideListener
	 */
	public void addOnSlideListener(OnSlideListener l) {
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	protected void onInit() {
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// must get contentView by id, since first child may be the
		// contentView or menuView
		contentView = (ViewGroup) findViewById(R.id.content);
		// A missing content view fails here rather than later, in measuring or touch handling.
		if (contentView == null) {
			throw new RuntimeException("Must have a View whose id attribute is 'R.id.content'");
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (pendingInitialScroll) {
			// The duration is zero, so the first computeScroll jumps straight to minus width, e.g.
			// -1080 for 1080 px content, with no visible animation.
			scroller.startScroll(0, 0, -contentView.getMeasuredWidth(), 0, 0);
			pendingInitialScroll = false;
		}
	}

	/**
	 * 初始化
	 */
	private void init() {
		scroller = new Scroller(getContext());
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		onInit();
	}

	@Override
	public void computeScroll() {
		if (!scroller.isFinished() && scroller.computeScrollOffset()) {
			int oldX = getScrollX();
			int oldY = getScrollY();
			int x = scroller.getCurrX();
			int y = scroller.getCurrY();
			if (oldX != x || oldY != y) {
				scrollTo(x, y);
			}
			invalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		float x = ev.getX();
		float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastX = x;
			lastY = y;
			break;

		case MotionEvent.ACTION_MOVE:
			// 如果已经移出屏幕外，则不拦截事件
			if (getScrollX() == -contentView.getWidth()) {
				return false;
			} else {
				float dx = Math.abs(x - lastX);// 水平移动距离
				float dy = Math.abs(y - lastY);// 垂直移动距离
				// && binds first, so this intercepts a drag past the touch slop that started
				// within 30 dp of the left edge, or any move more horizontal than vertical, e.g.
				// dx 5, dy 3.
				if (dx > touchSlop && lastX <= DeviceUtil.dp2px(30.0F) || dx > dy) {
					lastX = x;// 因为此次事件被拦截，所以也要重置lastX
					return true;
				}
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		float x = ev.getX();
		ev.getY();
		int offset = 0;
		float scrollX = getScrollX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Returning false on down drops the rest of the gesture, so dragging starts only when
			// the offset is above -30 dp and not fully closed.
			if (scrollX == -contentView.getWidth() || scrollX <= DeviceUtil.dp2px(-30.0F)) {
				return false;
			}
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			float xoffset = x - lastX;
			lastX = x;
			// Moving the finger right lowers the offset, e.g. -100 with a 20 px move becomes -120,
			// clamped at minus width; moving left is clamped at 0.
			float newScrollx = scrollX - xoffset;
			if (xoffset > 0) {
				float left = (float) -contentView.getMeasuredWidth();
				if (newScrollx <= left) {
					newScrollx = left;
				}
			} else if (xoffset < 0) {
				if (newScrollx >= 0) {
					newScrollx = 0;
				}
			}
			scrollTo((int) newScrollx, getScrollY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Snaps by distance. With width 1000, offset -50 is above -80 and gets 50, ending at
			// 0; offset -200 gets -800, ending at -1000. Offsets of 0 or more animate by 0.
			if (scrollX < 0) {
				if (scrollX > -contentView.getMeasuredWidth() * 0.08F) {
					offset = (int) -scrollX;
				} else if (scrollX <= -contentView.getMeasuredWidth() * 0.08F) {
					offset = (int) (-contentView.getMeasuredWidth() - scrollX);
				}
			}
			animateTo(offset);
			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * 显示隐藏菜单
	 * 
	 */
	protected void toggleMenu() {
		bringToFront();
		int menuWidth = contentView.getMeasuredWidth();
		int curScrollx = getScrollX();
		// Acts only at the two rest offsets, so calls made mid-animation do nothing.
		if (curScrollx == 0) {
			animateTo(-menuWidth);
		} else if (curScrollx == -menuWidth) {
			animateTo(menuWidth);
		}
	}

	/**
	 * 显示菜单
	 */
	protected void showMenu() {
		int menuWidth = contentView.getMeasuredWidth();
		int curScrollx = getScrollX();
		if (curScrollx == 0) {
			scroller.startScroll(curScrollx, getScrollY(), -menuWidth, getScrollY());
			invalidate();
		}
	}

	/**
	 * The argument is a horizontal distance added to the current offset over 300 ms, not a target
	 * position.
	 */
	private void animateTo(int menuWidth) {
		int curScrollx = getScrollX();

		scroller.startScroll(curScrollx, getScrollY(), menuWidth, getScrollY(), 300);
		invalidate();
	}

	private enum State {
		open, close, scrolling
	}

	private void dispatchState(State state, int life) {
		Iterator<OnSlideListener> itr = listeners.iterator();
		while (itr.hasNext()) {
			OnSlideListener l = itr.next();
			// Null entries are removed through the iterator itself during dispatch, which avoids a
			// concurrent modification error.
			if (l == null) {
				itr.remove();
				continue;
			}
			switch (state) {
			case open:
				l.onOpen();
				break;
			case close:
				l.onClose();
				break;
			case scrolling:
				l.onScrolling(life);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (l == -contentView.getMeasuredWidth()) {
			dispatchState(State.close, getScrollX());
			closed = true;
		} else if (l == 0) {
			// Open fires only on the transition from closed, while close fires on each change that
			// lands on minus width.
			if (closed) {
				dispatchState(State.open, getScrollX());
				closed = false;
			}
		} else {
			dispatchState(State.scrolling, getScrollX());
		}
	}

	/**
	 * 菜单滑动监听器
	 *
	 */
	public interface OnSlideListener {
		void onScrolling(float life);

		void onClose();

		void onOpen();
	}
}
