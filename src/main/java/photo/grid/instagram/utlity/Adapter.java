/*
 * Binds a list of AlbumFile entries to square thumbnail cells. notifyDataSetChanged(List) swaps in
 * the list and redraws. onBindViewHolder loads each file's path with Glide and shows the check
 * mark from the file's checked flag. Each ViewHolder forwards taps and long taps, with its adapter
 * position, to the listeners given to the constructor, so the owner looks the file up itself.
 */
package photo.grid.instagram.utlity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.impl.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import photogrid.ninecut.gridmaker.instagram.R;

/**
 * Grid of square thumbnails for the gallery screen; a file that is checked shows a mark, and taps
 * and long taps go to the two listeners with the adapter position.
 */
public class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

    private final Context context;
    private final OnItemClickListener itemClickListener;
    private final OnItemLongClickListener itemLongClickListener;
    /**
     * Starts empty so the grid shows no cells, rather than failing, before the first list arrives.
     */
    private List<AlbumFile> albumFiles = new ArrayList<>();

    public Adapter(Context context, OnItemClickListener itemClickListener,
                   OnItemLongClickListener itemLongClickListener) {
        this.context = context;
        this.itemClickListener = itemClickListener;
        this.itemLongClickListener = itemLongClickListener;
    }

    /**
     * Keeps the caller's list itself, not a copy, and rebinds every cell. It must not be null,
     * since getItemCount calls size on it.
     */
    public void notifyDataSetChanged(List<AlbumFile> albumFiles) {
        this.albumFiles = albumFiles;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.gallery_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AlbumFile albumFile = albumFiles.get(position);
        Glide.with(context).load(albumFile.getPath()).into(holder.iv_thumb);
        // Set on every bind because holders are reused; otherwise a mark from an earlier file
        // could stay on an unchecked one.
        holder.iv_check.setVisibility(albumFile.isChecked() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return albumFiles.size();
    }

    /**
     * Inner, not static, so it can reach the adapter's two listeners.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        SquaredImageView iv_thumb;
        ImageView iv_check;

        ViewHolder(View itemView) {
            super(itemView);
            iv_thumb = itemView.findViewById(R.id.iv_thumb);
            iv_check = itemView.findViewById(R.id.iv_check);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            itemClickListener.onItemClick(view, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View view) {
            itemLongClickListener.onItemLongClick(view, getAdapterPosition());
            // Returning true consumes the long tap, so no click follows it.
            return true;
        }
    }
}
