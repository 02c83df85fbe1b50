/*
 * Static helper that an adapter's getView can call with any row view; the cache lives and dies
 * with that view, so no holder class is needed.
 */
package com.lormevio.adapers;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项子View缓存：以SparseArray存在convertView的tag里，同一个id只findViewById一次。
 */
public class ViewHolder {

    /**
     * 取view下id对应的子View，首次查找后缓存，之后直接返回缓存的View
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        // The cast requires the tag to be empty or this cache; a row whose tag holds another
        // object fails here.
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
