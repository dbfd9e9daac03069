/*
 * Draws tutorial overlays on a shared ConstraintLayout, each putting a copy of a real on-screen
 * control at that control's spot, plus an arrow image. The constructor keeps the overlay and the
 * host views and sets tap-to-hide on the overlay. showGuideViewWithAction clears the overlay and
 * sends an action number from 1 to 6 to one display method. That method shows the overlay, adds a
 * button and an arrow, and pins the button to the host view's screen position and size through
 * getLocation and a ConstraintSet. It then wires the button's click to Callback.toCompleteNewTask
 * with the same number. Host views must already be laid out, since their positions and sizes are
 * read at call time.
 */
package com.renletec.android.pizaiyang.ui.Content;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renletec.android.pizaiyang.R;

public class TaskGuideView {
    /**
     * Gets the action number of the guide button that was tapped; the numbers are the same as the
     * cases in showGuideViewWithAction, so the host can start the matching task.
     */
    public interface Callback {
        void toCompleteNewTask(int action);
    }

    /**
     * The temp* arguments are the real controls whose screen position and size each guide copies;
     * they are only read here, never changed. addObserve runs at the end, so the overlay can be
     * dismissed before any guide is shown.
     */
    public TaskGuideView(Context context, Callback callback,
                         ConstraintLayout layout, ImageView
                             tempButton, Button followingButton, ImageView tempShareButton,
                         ImageView tempUpvoteButton, ImageView tempFollowingStoryButton, Button rootNewStoryButton, Button rootNewNodeButton) {
        this.layout = layout;
        this.mContext = context;
        this.mCallBack = callback;
        this.tempButton = tempButton;
        this.tempShareButton = tempShareButton;
        this.tempUpvoteButton = tempUpvoteButton;
        this.tempFollowingButton = followingButton;
        this.tempRootNewNodeButton = rootNewNodeButton;
        this.tempRootNewStoryButton = rootNewStoryButton;
        this.tempFollowingStoryButton = tempFollowingStoryButton;

        addObserve();
    }

    private Context mContext;
    private Callback mCallBack;
    private ConstraintLayout layout;
    private Activity activity;
    private ImageView tempButton;
    private Button tempFollowingButton;
    private ImageView tempShareButton;
    private ImageView tempUpvoteButton;
    private ImageView tempFollowingStoryButton;
    private Button tempRootNewStoryButton;
    private Button tempRootNewNodeButton;

    /**
     * A tap on the overlay only sets it INVISIBLE; the added children stay until
     * showGuideViewWithAction clears them. A tap on a guide button is handled by that button
     * instead, so the overlay stays visible unless the callback hides it.
     */
    public void addObserve() {
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Not reached from showGuideViewWithAction and does not clear the overlay first; it sets no
     * callback, so the only way out is the overlay's own tap-to-hide.
     */
    public void displayTaskButtonGuideView() {
        layout.setVisibility(View.VISIBLE);
        ConstraintSet set;

        ImageView imageView = new ImageView(mContext);
        imageView.setId(R.id.taskButton);
        layout.addView(imageView);

        ImageView leftTopImageView = new ImageView(mContext);
        leftTopImageView.setId(R.id.leftTopImageView);
        layout.addView(leftTopImageView);

        Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_taskbar);
        imageView.setBackground(drawable);
        // The x and y come back in screen pixels, with y moved up by the status bar height; as
        // margins from the parent's top-left, they put the copy over tempButton only when the
        // overlay's origin is at that point.
        int[] locationData = getLocation(tempButton);

        Drawable arrowView = ContextCompat.getDrawable(mContext, R.drawable.ic_left_top_arrow);
        leftTopImageView.setBackground(arrowView);
        set = new ConstraintSet();

        set.connect(imageView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, locationData[1]);
        set.connect(imageView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, locationData[0]);
        // Sizes come from tempButton's current layout; before the first layout pass getWidth and
        // getHeight are 0, and the copy would collapse to nothing.
        set.constrainHeight(imageView.getId(), tempButton.getHeight());
        set.constrainWidth(imageView.getId(), tempButton.getWidth());

        // The arrow starts 20dp below and 20dp right of the icon copy; at density 3, dip2px gives
        // 60 px for each. Its 865 by 380 size is raw pixels, so its apparent size changes with
        // screen density.
        set.connect(leftTopImageView.getId(), ConstraintSet.TOP, imageView.getId(), ConstraintSet.BOTTOM, dip2px(mContext,20));
        set.connect(leftTopImageView.getId(), ConstraintSet.LEFT, imageView.getId(), ConstraintSet.LEFT, dip2px(mContext,20));
        set.constrainHeight(leftTopImageView.getId(), 865);
        set.constrainWidth(leftTopImageView.getId(), 380);

        TextView textView = new TextView(mContext);
        textView.setId(R.id.taskTip);
        layout.addView(textView);

        // The tip sits 30dp right of the icon with its top aligned to the icon's top, inside a
        // 32dp by 210dp box.
        set.connect(textView.getId(), ConstraintSet.LEFT, imageView.getId(), ConstraintSet.RIGHT, dip2px(mContext, 30));
        set.connect(textView.getId(), ConstraintSet.TOP, imageView.getId(), ConstraintSet.TOP, 0);
        set.constrainHeight(textView.getId(), dip2px(mContext, 32));
        set.constrainWidth(textView.getId(), dip2px(mContext, 210));

        textView.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        textView.setGravity(4);
        // The one-argument setTextSize takes scaled pixels (sp), so the text follows the user's
        // font-size setting.
        textView.setTextSize(22);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView.setText("   做任务赚痒痒挠\uD83E\uDD13  ");
        textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_match_list_item));


        // The constraints take effect only here, after all three views are in the layout, because
        // applyTo finds the children by their ids.
        set.applyTo(layout);
    }
    // 关注作者
    public void displayFollowingGuideView() {
        // Action 1: a plus icon over tempFollowingButton, with the left-bottom arrow placed above
        // it.
        layout.setVisibility(View.VISIBLE);
        Button guideButton = new Button(mContext);
        Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_follow_plus);
        guideButton.setBackground(drawable);
        guideButton.setId(R.id.followingButton);
        layout.addView(guideButton);

        ImageView arrowView = new ImageView(mContext);
        arrowView.setId(R.id.leftBottomView);
        layout.addView(arrowView);
        Drawable arrowDrawable = ContextCompat.getDrawable(mContext, R.drawable.ic_left_bottom_arrow);
        arrowView.setBackground(arrowDrawable);

        int[] locationData = getLocation(tempFollowingButton);

        ConstraintSet set = new ConstraintSet();
        set.connect(guideButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, locationData[1]);
        set.connect(guideButton.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, locationData[0]);
        set.constrainHeight(guideButton.getId(), tempFollowingButton.getHeight());
        set.constrainWidth(guideButton.getId(), tempFollowingButton.getWidth());

        // The arrow's bottom is tied 10dp above the copy's top and its left edge to the copy's
        // left, so it points down at the button from above.
        set.connect(arrowView.getId(), ConstraintSet.BOTTOM, guideButton.getId(), ConstraintSet.TOP, dip2px(mContext,10));
        set.connect(arrowView.getId(), ConstraintSet.LEFT, guideButton.getId(), ConstraintSet.LEFT, dip2px(mContext,-50));
        set.constrainHeight(arrowView.getId(), 749);
        set.constrainWidth(arrowView.getId(), 529);

        set.applyTo(layout);

        guideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports action 1, the same number that showGuideViewWithAction uses to reach
                // this guide.
                mCallBack.toCompleteNewTask(1);
            }
        });
    }

    public void displayShareGuideView() {
        // Action 6: a share icon over tempShareButton, with the right-bottom arrow above it, its
        // right edge aligned 30dp in from the copy's right.
        layout.setVisibility(View.VISIBLE);
        Button guideButton = new Button(mContext);
        Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_share);
        guideButton.setBackground(drawable);
        guideButton.setId(R.id.shareButton);
        layout.addView(guideButton);

        ImageView arrowView = new ImageView(mContext);
        arrowView.setId(R.id.leftBottomView);
        layout.addView(arrowView);
        Drawable arrowDrawable = ContextCompat.getDrawable(mContext, R.drawable.ic_right_bottom_arrow);
        arrowView.setBackground(arrowDrawable);

        int[] locationData = getLocation(tempShareButton);

        ConstraintSet set = new ConstraintSet();
        set.connect(guideButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, locationData[1]);
        set.connect(guideButton.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, locationData[0]);
        set.constrainHeight(guideButton.getId(), tempShareButton.getHeight());
        set.constrainWidth(guideButton.getId(), tempShareButton.getWidth());

        set.connect(arrowView.getId(), ConstraintSet.BOTTOM, guideButton.getId(), ConstraintSet.TOP, dip2px(mContext,10));
        set.connect(arrowView.getId(), ConstraintSet.RIGHT, guideButton.getId(), ConstraintSet.RIGHT, dip2px(mContext,30));
        set.constrainHeight(arrowView.getId(), 749);
        set.constrainWidth(arrowView.getId(), 529);

        set.applyTo(layout);

        guideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports action 6, matching its case in showGuideViewWithAction.
                mCallBack.toCompleteNewTask(6);
            }
        });
    }

    public void displayUpvoteGuideView() {
        // Action 3: a like icon over tempUpvoteButton, laid out like the share guide: arrow above,
        // right edges aligned with a 30dp margin, same 749 by 529 pixel size.
        layout.setVisibility(View.VISIBLE);
        Button guideButton = new Button(mContext);
        Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_like);
        guideButton.setBackground(drawable);
        guideButton.setId(R.id.upvoteButton);
        layout.addView(guideButton);

        ImageView arrowView = new ImageView(mContext);
        arrowView.setId(R.id.bottomRightView);
        layout.addView(arrowView);
        Drawable arrowDrawable = ContextCompat.getDrawable(mContext, R.drawable.ic_right_bottom_arrow);
        arrowView.setBackground(arrowDrawable);

        int[] locationData = getLocation(tempUpvoteButton);

        ConstraintSet set = new ConstraintSet();
        set.connect(guideButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, locationData[1]);
        set.connect(guideButton.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, locationData[0]);
        set.constrainHeight(guideButton.getId(), tempUpvoteButton.getHeight());
        set.constrainWidth(guideButton.getId(), tempUpvoteButton.getWidth());

        set.connect(arrowView.getId(), ConstraintSet.BOTTOM, guideButton.getId(), ConstraintSet.TOP, dip2px(mContext,10));
        set.connect(arrowView.getId(), ConstraintSet.RIGHT, guideButton.getId(), ConstraintSet.RIGHT, dip2px(mContext,30));
        set.constrainHeight(arrowView.getId(), 749);
        set.constrainWidth(arrowView.getId(), 529);
        set.applyTo(layout);

        guideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports action 3, matching its case in showGuideViewWithAction.
                mCallBack.toCompleteNewTask(3);
            }
        });
    }

    // 关注板块
    public void displayFollowStoryGuideView() {
        // Action 2: the only action guide whose arrow hangs below the button (arrow top tied to
        // the copy's bottom); it also uses its own 832 by 471 pixel size.
        layout.setVisibility(View.VISIBLE);
        Button guideButton = new Button(mContext);
        Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_follow_story);
        guideButton.setBackground(drawable);
        guideButton.setId(R.id.followStoryButton);
        layout.addView(guideButton);

        ImageView arrowView = new ImageView(mContext);
        // The view is given the bottomRightView id, but it holds the right-top arrow and hangs
        // below the button.
        arrowView.setId(R.id.bottomRightView);
        layout.addView(arrowView);
        Drawable arrowDrawable = ContextCompat.getDrawable(mContext, R.drawable.ic_right_top_arrow);
        arrowView.setBackground(arrowDrawable);

        int[] locationData = getLocation(tempFollowingStoryButton);

        ConstraintSet set = new ConstraintSet();
        set.connect(guideButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, locationData[1]);
        set.connect(guideButton.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, locationData[0]);
        set.constrainHeight(guideButton.getId(), tempFollowingStoryButton.getHeight());
        set.constrainWidth(guideButton.getId(), tempFollowingStoryButton.getWidth());

        set.connect(arrowView.getId(), ConstraintSet.TOP, guideButton.getId(), ConstraintSet.BOTTOM, dip2px(mContext,10));
        set.connect(arrowView.getId(), ConstraintSet.RIGHT, guideButton.getId(), ConstraintSet.RIGHT, dip2px(mContext,30));
        set.constrainHeight(arrowView.getId(), 832);
        set.constrainWidth(arrowView.getId(), 471);
        set.applyTo(layout);

        guideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports action 2, matching its case in showGuideViewWithAction.
                mCallBack.toCompleteNewTask(2);
            }
        });
    }

    // 写新故事 就是根
    public void displayWriteNewStoryGuideView() {
        // Action 4: no icon is used, so a half-transparent default-shaped button marks
        // tempRootNewStoryButton and lets the real control show through it.
        layout.setVisibility(View.VISIBLE);
        Button guideButton = new Button(mContext);

        Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.button_default);
        guideButton.setBackground(drawable);
        // Alpha 100 of 255 leaves the placeholder button mostly see-through. button_default is a
        // shape, whose alpha belongs to this drawable alone, so other users of it stay opaque.
        guideButton.getBackground().setAlpha(100);
        guideButton.setId(R.id.contentRootNewStory);
        layout.addView(guideButton);

        ImageView arrowView = new ImageView(mContext);
        arrowView.setId(R.id.bottomNewStoryRightView);
        layout.addView(arrowView);
        Drawable arrowDrawable = ContextCompat.getDrawable(mContext, R.drawable.ic_right_bottom_arrow);
        arrowView.setBackground(arrowDrawable);

        int[] locationData = getLocation(tempRootNewStoryButton);

        ConstraintSet set = new ConstraintSet();
        set.connect(guideButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, locationData[1]);
        set.connect(guideButton.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, locationData[0]);
        set.constrainHeight(guideButton.getId(), tempRootNewStoryButton.getHeight());
        set.constrainWidth(guideButton.getId(), tempRootNewStoryButton.getWidth());

        set.connect(arrowView.getId(), ConstraintSet.BOTTOM, guideButton.getId(), ConstraintSet.TOP, dip2px(mContext,10));
        // A 50dp right margin, more than the 30dp of the share guide, pulls the arrow further left
        // of the copy's right edge.
        set.connect(arrowView.getId(), ConstraintSet.RIGHT, guideButton.getId(), ConstraintSet.RIGHT, dip2px(mContext,50));
        set.constrainHeight(arrowView.getId(), 749);
        set.constrainWidth(arrowView.getId(), 529);

        set.applyTo(layout);
        guideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports action 4, matching its case in showGuideViewWithAction.
                mCallBack.toCompleteNewTask(4);
            }
        });
    }

    public void displaySentenceStoryGuideView() {
        // Action 5: the same see-through placeholder as action 4, laid over tempRootNewNodeButton,
        // with the left-bottom arrow above it and a 50dp left margin.
        layout.setVisibility(View.VISIBLE);
        Button guideButton = new Button(mContext);

        Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.button_default);
        guideButton.setBackground(drawable);
        guideButton.getBackground().setAlpha(100);
        guideButton.setId(R.id.sentenceButton);
        layout.addView(guideButton);

        ImageView arrowView = new ImageView(mContext);
        arrowView.setId(R.id.leftBottomSentenceView);
        layout.addView(arrowView);
        Drawable arrowDrawable = ContextCompat.getDrawable(mContext, R.drawable.ic_left_bottom_arrow);
        arrowView.setBackground(arrowDrawable);

        int[] locationData = getLocation(tempRootNewNodeButton);

        ConstraintSet set = new ConstraintSet();
        set.connect(guideButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, locationData[1]);
        set.connect(guideButton.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, locationData[0]);
        set.constrainHeight(guideButton.getId(), tempRootNewNodeButton.getHeight());
        set.constrainWidth(guideButton.getId(), tempRootNewNodeButton.getWidth());

        set.connect(arrowView.getId(), ConstraintSet.BOTTOM, guideButton.getId(), ConstraintSet.TOP, dip2px(mContext,10));
        set.connect(arrowView.getId(), ConstraintSet.LEFT, guideButton.getId(), ConstraintSet.LEFT, dip2px(mContext,50));
        set.constrainHeight(arrowView.getId(), 749);
        set.constrainWidth(arrowView.getId(), 529);

        set.applyTo(layout);
        guideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports action 5, matching its case in showGuideViewWithAction.
                mCallBack.toCompleteNewTask(5);
            }
        });
    }

    /**
     * Returns a six-slot array with only index 0 (x) and index 1 (y) filled. For example, a view
     * at screen y 300 with a 72 px status bar gives y 228.
     */
    public int[] getLocation(View view) {
        int[] locationData = new int[6];
        int[] location = new int[2];

        view.getLocationOnScreen(location);
        locationData[0] = location[0];
        locationData[1] = location[1] - getStatusBarHeight();

        // Measuring with UNSPECIFIED specs only updates the measured sizes; the callers read
        // getWidth and getHeight, which come from the last layout pass.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        Log.d("333", "y: " + locationData[1] + "x: " + locationData[0] + "top: " + locationData[5] + "left: " + locationData[4]);
        Log.d("333333", "y: " + view.getTop() + "x: " + view.getX() + "top: " + locationData[5] + "left: " + locationData[4]);

        return locationData;
    }

    /**
     * Multiplies by screen density and adds 0.5 so that the int cast rounds positive values. At
     * density 2.625, 20dp gives 52.5 + 0.5 = 53. The cast truncates toward zero, so -50dp at
     * density 3 gives -149.5, which becomes -149.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Finds the platform's status_bar_height dimension by name; getIdentifier returns 0 when it is
     * missing, and then the result stays 0, which leaves y unchanged in getLocation.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public void showGuideViewWithAction(int action) {
        // Clearing first drops the previous guide's views, so a new guide never has two children
        // with the same id. An action outside 1 to 6 leaves the overlay empty, and its visibility
        // stays as it was.
        layout.removeAllViewsInLayout();
        switch (action) {
            case 1:
                displayFollowingGuideView();
                break;
            case 2:
                displayFollowStoryGuideView();
                break;
            case 3:
                displayUpvoteGuideView();
                break;
            case 4:
                displayWriteNewStoryGuideView();
                break;
            case 5:
                displaySentenceStoryGuideView();
                break;
            case 6:
                displayShareGuideView();
                break;
        }
    }
}
