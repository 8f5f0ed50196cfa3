// Replacement for baoyz SwipeMenuListView (not served by any reachable registry): a ListView
// where a leftward swipe on a row opens that row's menu, built by the SwipeMenuCreator, as a row
// of Buttons in a PopupWindow over the right end of the row. A tap on a button reports
// (position without headers, menu, index) to the listener; the menu closes when it returns false.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * This list shows a row's swipe menu as Buttons in a PopupWindow laid over the right end of the
 * row, with no animation. The library instead slides the row aside to reveal the menu inside it.
 * Only a leftward swipe opens the menu. There is no swipe listener or menu-state listener. The
 * creator is called afresh each time a menu opens, and the menu has no view type.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator _menuCreator;
    private OnMenuItemClickListener _menuItemClickListener;
    private PopupWindow _popup;
    private final int _threshold;
    private float _downX;
    private float _downY;
    private int _touchPosition = INVALID_POSITION;
    private boolean _swiped;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _threshold = ViewConfiguration.get(context).getScaledTouchSlop() * 2;
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        _menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        _menuItemClickListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // a row's own clickable children would keep the swipe: take it once it goes left
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            RecordDown(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && IsSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            RecordDown(ev);
        } else if ((action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) && !_swiped && IsSwipe(ev)) {
            _swiped = true;
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            OpenMenu(_touchPosition);
            return true;
        }
        if (_swiped) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        CloseMenu();
        super.onDetachedFromWindow();
    }

    private void RecordDown(MotionEvent ev) {
        CloseMenu();
        _downX = ev.getX();
        _downY = ev.getY();
        _touchPosition = pointToPosition((int) _downX, (int) _downY);
        _swiped = false;
    }

    private boolean IsSwipe(MotionEvent ev) {
        float dx = ev.getX() - _downX;
        float dy = ev.getY() - _downY;
        return _menuCreator != null && _touchPosition >= getHeaderViewsCount()
                && _touchPosition < getCount() - getFooterViewsCount()
                && dx < -_threshold && Math.abs(dx) > Math.abs(dy);
    }

    private void CloseMenu() {
        if (_popup != null) {
            _popup.dismiss();
            _popup = null;
        }
    }

    private void OpenMenu(final int position) {
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null) {
            return;
        }
        final SwipeMenu menu = new SwipeMenu();
        _menuCreator.create(menu);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        int width = 0;
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            SwipeMenuItem item = menu.getMenuItems().get(i);
            Button button = new Button(getContext());
            button.setText(item.getTitle());
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            button.setTextColor(item.getTitleColor());
            button.setBackground(item.getBackground());
            final int index = i;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean keepOpen = _menuItemClickListener != null
                            && _menuItemClickListener.onMenuItemClick(position - getHeaderViewsCount(), menu, index);
                    if (!keepOpen) {
                        CloseMenu();
                    }
                }
            });
            layout.addView(button, new LinearLayout.LayoutParams(item.getWidth(), row.getHeight()));
            width += item.getWidth();
        }
        _popup = new PopupWindow(layout, width, row.getHeight());
        _popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        _popup.setOutsideTouchable(true);
        int[] location = new int[2];
        row.getLocationInWindow(location);
        _popup.showAtLocation(this, Gravity.LEFT | Gravity.TOP, location[0] + row.getWidth() - width, location[1]);
    }
}
