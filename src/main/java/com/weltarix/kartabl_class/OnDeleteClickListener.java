package com.weltarix.kartabl_class;

/**
 * Receives the list position of the item whose delete action was triggered.
 */
public interface OnDeleteClickListener {
    void OnDelete(int position);
}
