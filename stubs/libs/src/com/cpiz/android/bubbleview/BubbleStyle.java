/*
 * Stands in for com.cpiz.android.bubbleview.BubbleStyle of the BubbleView library (not served by
 * any registry): a view drawn as a speech bubble.
 */
package com.cpiz.android.bubbleview;

public interface BubbleStyle {
}
