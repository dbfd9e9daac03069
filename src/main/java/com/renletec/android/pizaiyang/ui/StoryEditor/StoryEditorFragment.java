/*
 * Declares an empty class with no fields or methods.
 */
package com.renletec.android.pizaiyang.ui.StoryEditor;

public class StoryEditorFragment {
}
