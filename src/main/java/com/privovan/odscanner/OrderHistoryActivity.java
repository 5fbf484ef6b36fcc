/*
 * Shows the sent orders in a RecyclerView. onCreate loads the whole history once and synchronously
 * from OrderData, then hands that list to HistoryAdapter, which binds one HistoryHolder per row.
 * The file also defines SwipeController, an ItemTouchHelper callback that slides a row sideways to
 * uncover three buttons, and SwipeControllerActions, which receives the chosen button and the
 * row's adapter position. SwipeController keeps its state in instance fields that its drawing
 * callbacks and its touch listener share: the row being swiped, the row held open, the last offset
 * and one-shot flags.
 */
package com.privovan.odscanner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.NumberFormat;
import java.util.List;

/**
 * Lists the orders already sent (table SentOrders), one row per vendor and order group, with the
 * upload date and the confirmation number the server gave.
 */
public class OrderHistoryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The query runs on the main thread while the screen is created, and the list is not
        // reloaded after that.
        List<OrderData.OrderHistoryItem> historyList = new OrderData(this).getOrderHistory();

        TextView tvNoHistory = findViewById(R.id.tvNoHistory);
        // When the list is empty the RecyclerView has zero rows, and this message is the only
        // content on screen.
        if (historyList.isEmpty()) {
            tvNoHistory.setVisibility(View.VISIBLE);
        } else {
            tvNoHistory.setVisibility(View.GONE);
        }

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps a reference to this same list; getItemCount and onBindViewHolder both
        // read it.
        recyclerView.setAdapter(new HistoryAdapter(historyList));
    }

    /**
     * Looks up each text view once when a row view is created, so binding only sets text.
     */
    static class HistoryHolder extends RecyclerView.ViewHolder {
        TextView tvVendorName, tvGroupName, tvItemCount, tvOrderTotal, tvUploadDate, tvConfirmationNumber;

        HistoryHolder(View itemView) {
            super(itemView);
            tvVendorName = itemView.findViewById(R.id.tvVendorName);
            tvGroupName = itemView.findViewById(R.id.tvGroupName);
            tvItemCount = itemView.findViewById(R.id.tvItemCount);
            tvOrderTotal = itemView.findViewById(R.id.tvOrderTotal);
            tvUploadDate = itemView.findViewById(R.id.tvUploadDate);
            tvConfirmationNumber = itemView.findViewById(R.id.tvConfirmationNumber);
        }
    }

    static class HistoryAdapter extends RecyclerView.Adapter<HistoryHolder> {
        List<OrderData.OrderHistoryItem> listItems;

        HistoryAdapter(List<OrderData.OrderHistoryItem> listItems) {
            this.listItems = listItems;
        }

        @Override
        public HistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row to its parent itself; the
            // parent is still passed so the row's layout params are resolved against it.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_order_history_list, parent, false);
            return new HistoryHolder(view);
        }

        @Override
        public void onBindViewHolder(HistoryHolder holder, int position) {
            OrderData.OrderHistoryItem item = listItems.get(position);

            String vendorName = item.VendorName;
            // Only the vendor name gets a placeholder; the other fields are shown as they come.
            if (vendorName == null) vendorName = "Unknown Vendor";

            holder.tvVendorName.setText(vendorName);
            holder.tvGroupName.setText(item.GroupID);
            // Chooses singular or plural from the count: 1 gives "1 Item", 0 gives "0 Items" and 3
            // gives "3 Items".
            holder.tvItemCount.setText(item.ItemCount + (item.ItemCount == 1 ? " Item" : " Items"));
            // Formatted in the device's default locale at bind time; for example, 12.5 shows as
            // "$12.50" under a US locale.
            holder.tvOrderTotal.setText(NumberFormat.getCurrencyInstance().format(item.OrderTotal));
            holder.tvUploadDate.setText(item.UploadedDate);
            holder.tvConfirmationNumber.setText("#" + item.ConfirmationNumber);
        }

        @Override
        public int getItemCount() {
            return listItems.size();
        }
    }

    /**
     * The three buttons a swiped row uncovers, given the row's adapter position.
     */
    public interface SwipeControllerActions {
        /**
         * Index 0 of the button arrays maps to the first callback, 1 to the second and 2 to the
         * third; the position is read from the open row when the finger is lifted.
         */
        void onFirstClicked(int position);
        void onSecondClicked(int position);
        void onThirdClicked(int position);
    }

    /**
     * Swiping a row sideways uncovers three buttons (Upload, Open, Delete); a row pulled past half
     * of them stays open. The next tap closes it and, when the tap lands on a button, runs that
     * button's action for the row. A row is never swiped away. onDraw draws the buttons and must
     * be called from an ItemDecoration's onDraw, so that they lie under the rows; the rows need
     * an opaque background.
     */
    public static class SwipeController extends ItemTouchHelper.Callback {
        /**
         * Labels and colors are matched by index, and buttonRect places index 0 leftmost in both
         * swipe directions, so Upload is always the left button and Delete the right one.
         */
        private static final String[] BUTTON_LABELS = {"Upload", "Open", "Delete"};
        private static final int[] BUTTON_COLORS = {Color.rgb(25, 118, 210), Color.rgb(56, 142, 60), Color.rgb(211, 47, 47)};

        private final SwipeControllerActions buttonsActions;
        /**
         * true: rows swipe to the right and the buttons show on the left; false: the reverse.
         */
        private final boolean swipeRight;
        /**
         * 80 dp in pixels; at density 2 one button is 160 px and the full row of three is 480 px.
         */
        private final float buttonWidth;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        /**
         * The RecyclerView that already has this controller's touch listener, so the listener is
         * installed only once per view.
         */
        private RecyclerView touchListenerView;
        /**
         * The row that onDraw paints buttons under: the last row drawn in the swipe state.
         */
        private RecyclerView.ViewHolder currentItemViewHolder;
        /**
         * The row held open on its buttons. While it is non-null, new swipes are blocked and
         * touches go to button hit-testing.
         */
        private RecyclerView.ViewHolder openViewHolder;
        /**
         * The last clamped offset of the swiped row; on release it is compared with one and a half
         * button widths.
         */
        private float currentDx = 0;
        private boolean swiping = false;
        private boolean swipeBack = false;
        /**
         * The button under the finger at ACTION_DOWN, or -1; an action runs only if the finger is
         * lifted on that same button.
         */
        private int touchDownButton = -1;

        public SwipeController(SwipeControllerActions buttonsActions, Context context, boolean swipeRight) {
            this.buttonsActions = buttonsActions;
            this.swipeRight = swipeRight;
            float density = context.getResources().getDisplayMetrics().density;
            buttonWidth = 80 * density;
            paint.setTextSize(14 * density);
            paint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Drag flags are 0, so rows cannot be reordered; only the one configured swipe
            // direction is enabled.
            return makeMovementFlags(0, swipeRight ? ItemTouchHelper.RIGHT : ItemTouchHelper.LEFT);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        /**
         * Left empty because convertToAbsoluteDirection returns no direction on release, so the
         * helper never reports a row as swiped out.
         */
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        /**
         * Returning no direction makes a released row spring back instead of being swiped away,
         * and keeps a new swipe from starting while a row is open.
         */
        @Override
        public int convertToAbsoluteDirection(int flags, int layoutDirection) {
            if (swipeBack || openViewHolder != null) {
                // One-shot: it is cleared on the first query after release, so the following swipe
                // can start normally.
                swipeBack = false;
                return 0;
            }
            return super.convertToAbsoluteDirection(flags, layoutDirection);
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                // Installed here because this is the first point where the controller is handed
                // the RecyclerView.
                setTouchListener(recyclerView);
                if (viewHolder == openViewHolder) {
                    // While the helper animates the open row back, its drawn offset is pinned at
                    // the full opening instead of the animated dX.
                    dX = openTranslation();
                } else {
                    // The row slides no further than the width of the buttons.
                    dX = swipeRight ? Math.min(dX, 3 * buttonWidth) : Math.max(dX, -3 * buttonWidth);
                    currentDx = dX;
                    // Stays true during the drag and turns false once the helper draws the row
                    // after the finger is up; the touch listener reads it on release.
                    swiping = isCurrentlyActive;
                }
                currentItemViewHolder = viewHolder;
            }
            // The parent applies dX as the row's translation, which uncovers the buttons drawn
            // beneath it.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        /**
         * Called when the spring-back ends; an open row is put back on its buttons.
         */
        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // The parent resets the row's translation to zero, so the open row has to be shifted
            // back afterwards, or it would cover its buttons.
            super.clearView(recyclerView, viewHolder);
            if (viewHolder == openViewHolder) {
                viewHolder.itemView.setTranslationX(openTranslation());
            }
        }

        public void onDraw(Canvas c) {
            // Nothing is drawn while the row rests at zero translation, so the buttons never show
            // through a closed row.
            if (currentItemViewHolder != null && currentItemViewHolder.itemView.getTranslationX() != 0) {
                View itemView = currentItemViewHolder.itemView;
                for (int i = 0; i < 3; i++) {
                    RectF rect = buttonRect(itemView, i);
                    paint.setColor(BUTTON_COLORS[i]);
                    c.drawRect(rect, paint);
                    paint.setColor(Color.WHITE);
                    // Shifting by half of (descent + ascent) centers the glyphs vertically; with
                    // ascent -26 and descent 7, the baseline sits at centerY + 9.5.
                    c.drawText(BUTTON_LABELS[i], rect.centerX(), rect.centerY() - (paint.descent() + paint.ascent()) / 2, paint);
                }
            }
        }

        private float openTranslation() {
            return swipeRight ? 3 * buttonWidth : -3 * buttonWidth;
        }

        private RectF buttonRect(View itemView, int index) {
            // With swipeRight false, a right edge of 1080 and 160 px buttons, the buttons start at
            // 600, so button 1 spans 760 to 920.
            float left = swipeRight ? itemView.getLeft() : itemView.getRight() - 3 * buttonWidth;
            left += index * buttonWidth;
            return new RectF(left, itemView.getTop(), left + buttonWidth, itemView.getBottom());
        }

        /**
         * Item bounds and the event coordinates are both in the RecyclerView's coordinate space,
         * so they compare directly. This needs openViewHolder to be set, which holds in the only
         * branches that call it.
         */
        private int buttonAt(float x, float y) {
            for (int i = 0; i < 3; i++) {
                if (buttonRect(openViewHolder.itemView, i).contains(x, y)) {
                    return i;
                }
            }
            return -1;
        }

        @SuppressLint("ClickableViewAccessibility")
        private void setTouchListener(final RecyclerView recyclerView) {
            // setOnTouchListener replaces any earlier listener, so installing it again on the same
            // view would change nothing.
            if (touchListenerView == recyclerView) {
                return;
            }
            touchListenerView = recyclerView;
            // Sees the touches the RecyclerView itself handles: those of a swipe, and while a row
            // is open (its rows are then not clickable) every touch.
            recyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getActionMasked();
                    if (openViewHolder == null) {
                        if (swiping && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                            swiping = false;
                            swipeBack = true;
                            // Past half of the three buttons; with 160 px buttons, a release at an
                            // offset of 240 px or more keeps the row open.
                            if (Math.abs(currentDx) >= 1.5 * buttonWidth) {
                                openViewHolder = currentItemViewHolder;
                                // With the rows not clickable, the next tap reaches the
                                // RecyclerView and this listener instead of a row's click handler.
                                setItemsClickable(recyclerView, false);
                            }
                        }
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        touchDownButton = buttonAt(event.getX(), event.getY());
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        // A cancelled gesture closes the row without running any action.
                        int button = action == MotionEvent.ACTION_UP ? buttonAt(event.getX(), event.getY()) : -1;
                        // The position is read before the open row is cleared, because
                        // openViewHolder is set to null just below.
                        int position = openViewHolder.getAdapterPosition();

                        // The row is closed and the state is reset before the action runs, so the
                        // action sees a closed list with clickable rows.
                        openViewHolder.itemView.setTranslationX(0);
                        openViewHolder = null;
                        currentItemViewHolder = null;
                        currentDx = 0;
                        setItemsClickable(recyclerView, true);
                        recyclerView.invalidate();

                        // NO_POSITION means the row is no longer bound to adapter data, for
                        // example after it was removed, so no action is run.
                        if (button >= 0 && button == touchDownButton && position != RecyclerView.NO_POSITION) {
                            if (button == 0) {
                                buttonsActions.onFirstClicked(position);
                            } else if (button == 1) {
                                buttonsActions.onSecondClicked(position);
                            } else {
                                buttonsActions.onThirdClicked(position);
                            }
                        }
                    }
                    // Returning false lets RecyclerView and ItemTouchHelper still process every
                    // event.
                    return false;
                }
            });
        }

        private void setItemsClickable(RecyclerView recyclerView, boolean isClickable) {
            // Only the child views attached at this moment are changed.
            for (int i = 0; i < recyclerView.getChildCount(); ++i) {
                recyclerView.getChildAt(i).setClickable(isClickable);
            }
        }
    }
}
