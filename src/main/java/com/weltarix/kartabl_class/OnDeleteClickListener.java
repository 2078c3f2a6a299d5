package com.weltarix.kartabl_class;

/**
 * Told, after a row's delete action, how many items remain in the list.
 */
public interface OnDeleteClickListener {
    void OnDelete(int remainingCount);
}
