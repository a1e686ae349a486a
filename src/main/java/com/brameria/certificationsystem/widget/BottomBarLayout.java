/*
 * A bottom navigation bar of art, search and personage items plus a hidden add item, where each
 * item's selected state is a Boolean stored in its view tag. Tapping an unselected item marks it
 * selected, clears the others, restyles all three through setItemStaty and then passes the tapped
 * view's id to the OnCheckedChangeListener. onFinishInflate wires the click handlers and starts
 * with search selected; firstStute returns the bar to that state.
 */
package com.brameria.certificationsystem.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brameria.certificationsystem.R;

public class BottomBarLayout extends RelativeLayout {

    private Context context;

    public BottomBarLayout(Context context) {
        super(context);
        init(context, null);
        this.context = context;
    }

    public BottomBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        this.context = context;
    }

    public BottomBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        // Delegates to the two-argument constructor, so defStyleAttr is not passed on.
        this(context, attrs);
        this.context = context;
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflating with this as root makes the item views children of this layout, which is what
        // the findViewById calls in onFinishInflate look up.
        LayoutInflater.from(context).inflate(R.layout.layout_bottom_bar, this);
        initStyle(context, attrs);
    }

    private LinearLayout art;

    private LinearLayout personage;

    private LinearLayout search;

    private LinearLayout add;

    private OnCheckedChangeListener onCheckedChangeListener;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        art = findViewById(R.id.ll_art);
        search = findViewById(R.id.ll_search);
        personage = findViewById(R.id.ll_personage);
        add = findViewById(R.id.ll_add);
        // The add item starts hidden and gets no click listener; firstStute and the personage
        // handler also set it GONE.
        add.setVisibility(GONE);
        // Every tag must hold a Boolean before the first click, because each handler casts and
        // unboxes its item's tag.
        art.setTag(false);
        search.setTag(false);
        personage.setTag(false);
        add.setTag(false);
        art.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the item that is already selected does nothing, so the listener hears
                // only real changes.
                if(!(boolean) art.getTag()){
                    art.setTag(true);
                    search.setTag(false);
                    personage.setTag(false);
                    // The selected item gets the ic_set icon and palegreen text, and the other two
                    // go back to ic_sh_lxkf and black.
                    setItemStaty(art,R.mipmap.ic_set,context.getResources().getColor(R.color.palegreen));
                    setItemStaty(personage,R.mipmap.ic_sh_lxkf,context.getResources().getColor(R.color.black));
                    setItemStaty(search,R.mipmap.ic_sh_lxkf,context.getResources().getColor(R.color.black));
                    // Passes the id of the tapped LinearLayout, here R.id.ll_art.
                    onCheckedChangeListener.onCheckedChanged(v.getId());
                }
            }
        });

        search.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!(boolean) search.getTag()){
                    // Reuses the initial state, which is exactly search selected, before
                    // notifying.
                    firstStute();
                    onCheckedChangeListener.onCheckedChanged(v.getId());
                }
            }
        });

        personage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!(boolean) personage.getTag()){
                    art.setVisibility(VISIBLE);
                    add.setVisibility(GONE);
                    personage.setTag(true);
                    search.setTag(false);
                    art.setTag(false);
                    setItemStaty(personage,R.mipmap.ic_set,context.getResources().getColor(R.color.palegreen));
                    setItemStaty(search,R.mipmap.ic_sh_lxkf,context.getResources().getColor(R.color.black));
                    setItemStaty(art,R.mipmap.ic_sh_lxkf,context.getResources().getColor(R.color.black));
                    onCheckedChangeListener.onCheckedChanged(v.getId());
                }
            }
        });
        firstStute();
    }

    /**
     * Selects search, shows art and hides add; it changes only tags and styling and never calls
     * the listener.
     */
    public void firstStute(){
        art.setVisibility(VISIBLE);
        add.setVisibility(GONE);
        art.setTag(false);
        search.setTag(true);
        personage.setTag(false);
        setItemStaty(search,R.mipmap.ic_set,context.getResources().getColor(R.color.palegreen));
        setItemStaty(personage,R.mipmap.ic_sh_lxkf,context.getResources().getColor(R.color.black));
        setItemStaty(art,R.mipmap.ic_sh_lxkf,context.getResources().getColor(R.color.black));
    }


    /**
     * Only direct children are restyled: each ImageView gets the drawable and each TextView the
     * colour, while other view types and nested views are left as they are.
     */
    private void setItemStaty(LinearLayout layout, int drawableId, int color){
        int count = layout.getChildCount();
        for (int j = 0; j < count; j++) {
            View view = layout.getChildAt(j);
            if (view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(context.getResources().getDrawable(drawableId));
            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            }
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    private void initStyle(Context context, AttributeSet attrs) {
    }

    public interface OnCheckedChangeListener {
        /**
         * btnId is the view id of the item that has just become selected.
         */
        void onCheckedChanged(int btnId);
    }
}
