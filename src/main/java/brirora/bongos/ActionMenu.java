/*
 * Builds the menu's rows from ActionItems, places the popup above or below an anchor view, and
 * opens the PopupWindow kept by BasePopup. The constructor calls initLayout, which looks up the
 * container, arrows and scroll view that addItem and showAt use later. addItem inflates one row
 * per item, adding separators in horizontal mode. showAt measures the content, picks the side and
 * offsets, sets the arrow and animation, and shows the window. Item clicks go to
 * itemClickListener. The itemSelected flag lets onDismiss tell a click-driven close from any
 * other.
 */
package brirora.bongos;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup menu of ActionItems with an arrow at the anchor; orientation 0 and other values
 * inflate different layouts.
 */
public class ActionMenu extends BasePopup implements PopupWindow.OnDismissListener{
    /**
     * Items in the order added; an item's position here is the pos passed to the click
     * listener.
     */
    private List<ActionItem> items = new ArrayList<>();
    private LayoutInflater inflater;

    private ImageView arrowDown;
    private ImageView arrowUp;

    private View rootView;
    private ViewGroup itemContainer;

    /**
     * Selects the branch in applyAnimationStyle: 1 to 4 are fixed left, right, center and reflect
     * styles, and 5 picks one from the arrow's place on screen. The constructor sets 5.
     */
    private int animStyle;
    /**
     * 0 means not yet measured. showAt fills it from the first measurement and reuses it on later
     * calls, so items added after the first showAt don't widen it.
     */
    private int popupWidth = 0;
    private int orientation;
    /**
     * Counts items only, while viewIndex counts every child added to itemContainer, separators
     * included.
     */
    private int itemCount;
    /**
     * True when the popup is closing because of an item click, so onDismiss skips dismissCallback;
     * showAt resets it.
     */
    private boolean itemSelected;
    private int viewIndex;
	private ScrollView scrollView;


    private ActionMenu.OnItemClickListener itemClickListener;


    private ActionMenu.OnMenuDismissListener dismissCallback;

    public interface OnItemClickListener {
        void onItemClick(ActionMenu source, int pos, int actionId);
    }

    public interface OnMenuDismissListener {
        void onDismiss();
    }


    public ActionMenu(Context context, int orientation) {
        super(context);
        this.orientation = orientation;

        inflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (this.orientation == 0) {
            initLayout(R.layout.popup_horizontal);
        } else {
            initLayout(R.layout.popup_vertical);
        }
        this.animStyle = 5;
        this.itemCount=0;

    }

    /**
     * Sets the enter and exit animation, choosing the above or below variant by onTop. For style 5
     * it compares arrowPos with quarters of the screen. With screenWidth 1080, up to 270 takes
     * left, 271 to 809 takes center, and 810 or more takes right. A value outside 1 to 5 leaves
     * the animation unchanged.
     */
    private void applyAnimationStyle(int screenWidth, int requestedX, boolean onTop) {
        int arrowPos = requestedX - this.arrowUp.getMeasuredWidth() / 2;
        switch (this.animStyle) {
            case 1:
                this.popupWindow.setAnimationStyle(onTop ? R.style.popup_above_left : R.style.popup_below_left);
                break;
            case 2:
                this.popupWindow.setAnimationStyle(onTop ? R.style.popup_above_right : R.style.popup_below_right);
                break;
            case 3:
                this.popupWindow.setAnimationStyle(onTop ? R.style.popup_above_center : R.style.popup_below_center);
                break;
            case 4:
                this.popupWindow.setAnimationStyle(onTop ? R.style.popup_above_reflect : R.style.popup_below_reflect);
                break;
            case 5:
                if (arrowPos <= screenWidth / 4)
                    this.popupWindow.setAnimationStyle(onTop ? R.style.popup_above_left : R.style.popup_below_left);
                else if ((arrowPos > screenWidth / 4) && (arrowPos < 3 * (screenWidth / 4)))
                    this.popupWindow.setAnimationStyle(onTop ? R.style.popup_above_center : R.style.popup_below_center);
                else {
                    this.popupWindow.setAnimationStyle(onTop ? R.style.popup_above_right : R.style.popup_below_right);
                }
                break;
        }
    }

    /**
     * Shows the arrow for arrowId, hides the other, and sets a left margin that centers the arrow
     * on requestedX. For example, requestedX 200 with a 40-pixel arrow gives a margin of 180. It
     * reads arrowUp's measured width for either arrow, so the content must be measured first, as
     * showAt does.
     */
    private void positionArrow(int arrowId, int requestedX)
    {
        View showArrow = arrowId == R.id.arrow_up ? this.arrowUp : this.arrowDown;
        View hideArrow = arrowId == R.id.arrow_up ? this.arrowDown : this.arrowUp;

        int arrowWidth = this.arrowUp.getMeasuredWidth();

        showArrow.setVisibility(View.VISIBLE);

        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)showArrow.getLayoutParams();

        param.leftMargin = (requestedX - arrowWidth / 2);

        hideArrow.setVisibility(View.INVISIBLE);
    }
    
    public void addItem(final ActionItem item )
    {
        // Captured before itemCount grows, so it equals this item's position in items; the click
        // listener and getItem use it.
        final int index=itemCount;
        this.items.add(item);
        final int actionId = item.getId();
        String title = item.getText();
        Drawable icon = item.getIcon();
        View container;
        if (this.orientation == 0) {
            container = this.inflater.inflate(R.layout.action_item_horizontal, null);
        }
        else {
            container = this.inflater.inflate(R.layout.action_item_vertical, null);
        }

        ImageView img = container.findViewById(R.id.iv_icon);
        TextView text = container.findViewById(R.id.tv_title);

        if (icon != null) {
            img.setImageDrawable(icon);
        }
        else {
            img.setVisibility(View.GONE);
        }

        if (title != null) {
            text.setText(title);
        }
        else {
            text.setVisibility(View.GONE);
        }


        container.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (ActionMenu.this.itemClickListener != null) {
                    ActionMenu.this.itemClickListener.onItemClick(ActionMenu.this, index, actionId);
                }

                if (!ActionMenu.this.getItem(index).isEnabled()) {
                    // Set before dismiss() so onDismiss, reached through the dismissal, sees the
                    // click and skips dismissCallback.
                    ActionMenu.this.itemSelected=true;
                    ActionMenu.this.dismiss();
                }
            }
        });
        container.setFocusable(true);
        container.setClickable(true);

        // In horizontal mode a separator goes before every item after the first. With three items
        // the container holds item, separator, item, separator, item; viewIndex ends at 5 while
        // itemCount is 3.
        if ((this.orientation == 0) && (this.itemCount != 0)) {
            View separator = this.inflater.inflate(R.layout.action_separator, null);

            ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            separator.setLayoutParams(params);
            separator.setPadding(5, 0, 5, 0);

            this.itemContainer.addView(separator, this.viewIndex);
            viewIndex++;
        }

        this.itemContainer.addView(container, this.viewIndex);

        this.itemCount+=1;
        viewIndex++;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to itemCount - 1.
     */
    public ActionItem getItem(int position)
    {
        return this.items.get(position);
    }

    public void setItemClickListener(ActionMenu.OnItemClickListener listener)
    {
        this.itemClickListener = listener;
    }

    /**
     * Registers this menu as the PopupWindow's dismiss listener; until this is called, onDismiss
     * here never runs.
     */
    public void setDismissCallback(ActionMenu.OnMenuDismissListener listener)
    {
        setOnDismissListener(this);
        this.dismissCallback = listener;
    }


    /**
     * Must run before addItem and showAt, which use the views looked up here, and the constructor
     * calls it. Calling it again swaps in a new container, but the items list keeps its earlier
     * entries.
     */
    public void initLayout(int layoutResId)
    {
        this.rootView = this.inflater.inflate(layoutResId, null);

        this.itemContainer = this.rootView.findViewById(R.id.tracks);
        this.arrowDown = this.rootView.findViewById(R.id.arrow_down);
        this.arrowUp = this.rootView.findViewById(R.id.arrow_up);
        this.scrollView = this.rootView.findViewById(R.id.scroll);

        this.rootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(this.rootView);
    }

    public void showAt(View anchor)
    {
        // show() applies BasePopup's window settings and throws when no content view is set.
        show();
        this.itemSelected=false;

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1]
                + anchor.getHeight());

        rootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int rootHeight = this.rootView.getMeasuredHeight();

        if (this.popupWidth == 0) {
            this.popupWidth = this.rootView.getMeasuredWidth();
        }

        int screenWidth = this.windowManager.getDefaultDisplay().getWidth();
        int screenHeight = this.windowManager.getDefaultDisplay().getHeight();

        int xPos;
        int arrowPos;
        // If the popup would run past the right edge, its right edge is aligned with the anchor's,
        // then clamped at 0. Example: screen 1080, anchor left 900 and width 100, popup 400. Since
        // 1300 > 1080, xPos = 900 - 300 = 600 and arrowPos = 950 - 600 = 350.
        if (anchorRect.left + this.popupWidth > screenWidth) {
            xPos = anchorRect.left - (this.popupWidth - anchor
                    .getWidth());
            if (xPos < 0)
                xPos = 0;
            arrowPos = anchorRect.centerX() - xPos;
        } else {
            // Otherwise a wider anchor gets the popup centered on it, and a narrower anchor gets
            // left edges aligned.
            if (anchor
                    .getWidth() > this.popupWidth)
                xPos = anchorRect.centerX() - this.popupWidth / 2;
            else {
                xPos = anchorRect.left;
            }
            // arrowPos is the anchor's center measured from the popup's left edge, which is the
            // offset positionArrow expects.
            arrowPos = anchorRect.centerX() - xPos;
        }

        int dyTop = anchorRect.top;
        int dyBottom = screenHeight - anchorRect.bottom;

        // Opens above only when there is strictly more room above the anchor than below; a tie
        // opens below.
        boolean onTop = dyTop > dyBottom;

        int yPos = 15;
        if (onTop)
        {
            // Content taller than the room above gets its scroll area cut to that room minus the
            // anchor height and is shown at y 15. Otherwise its bottom sits on the anchor's top.
            if (rootHeight > dyTop) {
            	this.scrollView.getLayoutParams().height = dyTop - anchor.getHeight();
                yPos =15;
            } else {
                yPos = anchorRect.top - rootHeight;
            }
        }
        else {
            yPos = anchorRect.bottom;

            // Below the anchor, content taller than the remaining room gets its scroll area cut to
            // that room.
            if (rootHeight > dyBottom) {
            	this.scrollView.getLayoutParams().height = dyBottom;
            }
        }

        // Above the anchor the downward arrow points at it; below the anchor the upward arrow
        // does.
        int arrowId = onTop ? R.id.arrow_down : R.id.arrow_up;

        positionArrow(arrowId, arrowPos);
        // Passes the anchor center in screen coordinates rather than the popup-relative arrowPos,
        // so style 5 uses the anchor's place on the screen.
        applyAnimationStyle(screenWidth, anchorRect.centerX(), onTop);

        // No gravity, so xPos and yPos are used as plain offsets.
        this.popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
    }

	@Override
	public void onDismiss() {
		 // Only a dismissal not caused by an item click reaches dismissCallback, and only when one
		 // is set.
		 if (!this.itemSelected)
	          if (this.dismissCallback != null)
	               this.dismissCallback.onDismiss();
	}
}
