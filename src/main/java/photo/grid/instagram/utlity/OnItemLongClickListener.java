package photo.grid.instagram.utlity;

import android.view.View;

/**
 * Receives a long tap on the item at the given adapter position.
 */
public interface OnItemLongClickListener {

    /**
     * position can be RecyclerView.NO_POSITION, as Adapter passes getAdapterPosition on unchanged.
     */
    void onItemLongClick(View view, int position);
}
