/*
 * Draws a drawable divider under every RecyclerView item except the last one. getItemOffsets
 * reserves the divider's intrinsic height below each item, and onDraw paints the divider into that
 * gap, using the parent's padding as horizontal limits when the parent clips to padding.
 */
package app.timetable;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Rect bounds = new Rect();
    private Drawable divider;

    public DividerItemDecoration(Drawable divider) {
        this.divider = divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View itemView, RecyclerView parent, RecyclerView.State state){
        // The position is compared with the adapter's item count, so the last item of the data
        // gets no gap, not just the last visible child.
        if (parent.getChildAdapterPosition(itemView) == state.getItemCount() - 1) {
            // No space below the last item
            outRect.setEmpty();
        } else {
            // Reserve space for the divider
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

        c.save();


        int left, right;

        if(parent.getClipToPadding()){
            left = parent.getPaddingLeft();

            right = parent.getWidth() - parent.getPaddingRight();

            c.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        }
        else{
            left = 0;

            right = parent.getWidth();
        }

        int childCount = parent.getChildCount();

        // The loop stops one short of the child count, so the last attached child gets no divider,
        // matching the empty offset above.
        for(int i = 0; i < childCount -1; i++){

            View child = parent.getChildAt(i);

            parent.getDecoratedBoundsWithMargins(child, bounds);

            // Adding the translation keeps the divider under an item that an animation is moving.
            int bottom = bounds.bottom + Math.round(child.getTranslationY());
            int top = bottom - divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);

            divider.draw(c);

        }

        c.restore();

    }
}
