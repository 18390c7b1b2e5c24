package photo.grid.instagram.utlity;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView whose height always equals its width, so grid cells stay square.
 */
public class SquaredImageView extends AppCompatImageView {

    public SquaredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height spec is ignored once measured: a width of 120 gives 120x120, even where the
        // parent wanted it taller.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
