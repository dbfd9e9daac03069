/*
 * Runs a staged introduction screen. Four paragraphs are typed out one character at a time, a
 * control is revealed after each one, and the screen waits for a tap before the next paragraph
 * starts. Each paragraph Runnable reposts itself every 80 ms on the shared handler. When its
 * counter passes the text length, it sends a numbered message to handlerStop, which cancels the
 * repost and shows the next control. The fourth paragraph starts only once the user is logged in,
 * either at once or after an EventBus event. A press-and-hold on the progress button then fills it
 * and opens RootActivity.
 */
package com.renletec.android.pizaiyang.ui.Guide;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.databinding.ActivityIntroduceBinding;
import com.renletec.android.pizaiyang.eventbus.GotoLoginAndBackToIntroduceEvent;
import com.renletec.android.pizaiyang.ui.Content.RootActivity;
import com.renletec.android.pizaiyang.ui.Login.EnterPhoneNumberActivity;
import com.renletec.android.pizaiyang.ui.ParentActivity.ParentActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IntroduceStoryRuleActivity extends ParentActivity {

    private int REQUESTLOGINCODE = 1002;
    /**
     * Shared by all typing Runnables and the hold timer. It is built during activity construction
     * on the main thread, so every callback runs on the UI thread and may touch views.
     */
    private Handler handler = new Handler();
    /**
     * Null until the first press; each press replaces it with a fresh Runnable.
     */
    private Runnable taskTime;



    private String introduceParagraph1 = "欢迎来到皮在痒！在皮在痒里我们可以和世界各地的朋友们共同创作出各种好玩儿有趣的段子小故事\n\n在开始之前，请先同意";
    private String introduceParagraph2 = "皮在痒社区中，【痒痒挠】是皮在痒中最重要的货币💰💰，他代表了你在皮在痒里的尊贵地位\n\n如何得到？\n\n 1.【新手】做新手任务获取\n\n 2.【常规】自己的一层楼达到5个❤️，即可获得10个痒痒挠\n\n 3.【随机】完成AI智能分配的任务\n";
    private String introduceParagraph3 = "1.【消费】调用高级AI，智能精准匹配30位小哥哥小姐姐来陪你一起写\n\n 2.【资格】可以成为高级会员，获得高级管理权限（敬请期待）\n\n3. 兑换奖品（敬请期待）\n\n只有登录后才能使用痒痒挠，快登录一个账号吧";
    private String introduceParagraph4 = "最后呢，有几条社区规则还需注意：\n\n 1.内容可以短小，但更要精悍\n\n 2.恰当的段落结尾可以，但是不要恶意将楼写死\n\n 3.不要人身攻击\n\n 4.可以抖机灵，但是不要低俗哟\n\n 说了这么多，让我们开始吧！";

    /**
     * Count of characters shown so far for each paragraph. Each counter goes from 0 up to the text
     * length plus one and is never reset.
     */
    private int firstParagraphSize = 0;
    private int secondParagraphSize = 0;
    private int thirdParagraphSize = 0;
    private int fourthParagraphSize = 0;

    private int animationTime = 0;

    /**
     * Set once the hold completes; after that, releasing the finger no longer resets the bar and a
     * new press starts no new hold.
     */
    private Boolean isJoin = false;

    /**
     * Ends the stages by message number. A finishing Runnable sends its message at once and then
     * reposts itself with an 80 ms delay. The message is therefore handled first, and
     * removeCallbacks drops that last repost.
     */
    final Handler handlerStop = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Only stops the typing; the first Runnable has already appended the link and
                // shown the first button.
                case 1:
                     handler.removeCallbacks(runnaParagraph1);
                    break;


                case 2:
                    handler.removeCallbacks(runnaParagraph2);
                    binding.introduceAgree.setVisibility(View.VISIBLE);
                    break;


                // If already logged in, the login button is disabled and paragraph four starts
                // after 1 s. Otherwise paragraph four waits for GotoLoginAndBackToIntroduceEvent.
                case 3:
                    handler.removeCallbacks(runnaParagraph3);
                    binding.introduceLogin.setVisibility(View.VISIBLE);
                    if (isLogin()) {
                        binding.introduceLogin.setText("已登录");
                        binding.introduceLogin.setEnabled(false);
                        binding.introduceLogin.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.gray_400));
                        handler.postDelayed(runnaParagraph4, 1000);
                    }
                    break;


                case 4:
                    handler.removeCallbacks(runnaParagraph4);
                    binding.introduceToJoin.setVisibility(View.VISIBLE);
                    // Undoes the inner layout offset set while typing, then scrolls the outer view
                    // down to the join button and allows scrolling.
                    binding.introduceLinerlayout.scrollTo(0,0);
                    binding.introduceScrollview.scrollTo(0, (int) binding.introduceToJoin.getY());
                    binding.introduceScrollview.setEnabled(true);
                    break;

                // The hold has completed: shows the joined background and drops any pending hold
                // tick.
                case 5:
                    binding.introduceGoPlay.setBackground(ContextCompat.getDrawable(IntroduceStoryRuleActivity.this, R.drawable.shape_join_in));
                    handler.removeCallbacks(taskTime);
                    break;


            }
            super.handleMessage(msg);
        }

    };

    Runnable runnaParagraph1 = new Runnable() {
        @Override
        public void run() {
            // The counter is incremented before the compare, so shown lengths run from 1 to
            // length. For a 3-character text, ticks show 1, 2 and 3 characters, and the 4th tick
            // sends message 1.
            firstParagraphSize++;
            if (firstParagraphSize > introduceParagraph1.length()) {
                Message message = new Message();
                message.what = 1;
                handlerStop.sendMessage(message);
                // Appended only once, after the full text. LinkMovementMethod makes the span
                // clickable, and the revealed button starts paragraph two.
                Spanned spanned = Html.fromHtml("<a href='http://www.app.example/privacy-policy'>皮在痒的用户协议和隐私条款</a>");
                binding.introduceParagraphFirst.append(spanned);
                binding.introduceKnow.setVisibility(View.VISIBLE);
                binding.introduceParagraphFirst.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                binding.introduceParagraphFirst.setCursorVisible(true);
                binding.introduceParagraphFirst.setText(introduceParagraph1.substring(0, firstParagraphSize));
            }
            // Reposts on every tick; the final repost is removed by handlerStop.
            handler.postDelayed(this, 80);

        }

    };

    Runnable runnaParagraph2 = new Runnable() {
        @Override
        public void run() {
            secondParagraphSize++;
            if (secondParagraphSize > introduceParagraph2.length()) {
                Message message = new Message();
                message.what = 2;
                handlerStop.sendMessage(message);
            } else {
                binding.introduceParagraphSecond.setText(introduceParagraph2.substring(0, secondParagraphSize));
                // Keeps the newest typed line in view by moving the inner layout up.
                setSecondParagraphIntroduceLinerLayoutScrollToY();
            }
            handler.postDelayed(this, 80);

        }

    };


    Runnable runnaParagraph3 = new Runnable() {
        @Override
        public void run() {
            thirdParagraphSize++;
            if (thirdParagraphSize > introduceParagraph3.length()) {
                Message message = new Message();
                message.what = 3;
                handlerStop.sendMessage(message);
            } else {
                binding.introduceParagraphThird.setText(introduceParagraph3.substring(0, thirdParagraphSize));
                setThirdParagraphIntroduceLinerLayoutScrollToY();
            }
            handler.postDelayed(this, 80);

        }

    };


    Runnable runnaParagraph4 = new Runnable() {
        @Override
        public void run() {
            fourthParagraphSize++;
            if (fourthParagraphSize > introduceParagraph4.length()) {
                Message message = new Message();
                message.what = 4;
                handlerStop.sendMessage(message);
            } else {
                binding.introduceParagraphFourth.setText(introduceParagraph4.substring(0, fourthParagraphSize));
                setFourthParagraphIntroduceLinerLayoutScrollToY();
            }
            handler.postDelayed(this, 80);

        }

    };


    /**
     * POSTING runs this on the thread that posts the event, and it changes views, so the event
     * must be posted from the main thread. Unlike case 3, it does not disable the login button.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void gotoLoginAndBackToIntroduceEventBus(GotoLoginAndBackToIntroduceEvent event){
        binding.introduceLogin.setTextColor(ContextCompat.getColor(this, R.color.gray_400));
        binding.introduceLogin.setText("已登录");
        handler.postDelayed(runnaParagraph4, 1000);
    }
    
    
    private ActivityIntroduceBinding binding;
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_introduce);
        // First paragraph begins 2 s after creation. The later paragraphs are chained through
        // button clicks and handlerStop.
        handler.postDelayed(runnaParagraph1, 2000);
        setFlags();
        setProgressButton();
        setButtonOnTouchListener();
        // Paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        // 120 out of 255 leaves the scroll view background partly transparent.
        binding.introduceScrollview.getBackground().setAlpha(120);
    }


    private void setProgressButton() {

        binding.introduceGoPlay.setMaxProgress(100);//设置最大进度数字
        binding.introduceGoPlay.setMinProgress(0);//设置最小进度
    }


    private void setSecondParagraphIntroduceLinerLayoutScrollToY() {
        // Uses the paragraph's own height as the offset. For example, a second paragraph 300 px
        // tall scrolls the inner layout up by 300 px.
        int top = binding.introduceParagraphSecond.getBottom() - binding.introduceParagraphSecond.getTop();
        binding.introduceLinerlayout.scrollTo(0, top);

    }

    private void setThirdParagraphIntroduceLinerLayoutScrollToY() {

        // Adds the heights of paragraphs three and two, so the offset accounts for both blocks
        // above the end of the text.
        int top = binding.introduceParagraphThird.getBottom() - binding.introduceParagraphThird.getTop() + binding.introduceParagraphSecond.getBottom() - binding.introduceParagraphSecond.getTop();
        binding.introduceLinerlayout.scrollTo(0, top);

    }


    private void setFourthParagraphIntroduceLinerLayoutScrollToY() {

        // Same as above, with the heights of paragraphs four, two and three added together.
        int top = binding.introduceParagraphFourth.getBottom() - binding.introduceParagraphFourth.getTop() + binding.introduceParagraphSecond.getBottom() - binding.introduceParagraphSecond.getTop() + binding.introduceParagraphThird.getBottom() - binding.introduceParagraphThird.getTop();
        binding.introduceLinerlayout.scrollTo(0, top);

    }


    private void setFlags() {

    }


    /**
     * Disabling the button blocks a second post of the same Runnable. A second post would advance
     * the counter twice per 80 ms.
     */
    public void onClickLogSecondParagraph(View view) {
        binding.introduceKnow.setEnabled(false);
        binding.introduceKnow.setTextColor(ContextCompat.getColor(this, R.color.gray_400));
        handler.postDelayed(runnaParagraph2, 1000);
    }


    public void onClickLogThirdParagraph(View view) {
        binding.introduceAgree.setEnabled(false);
        binding.introduceAgree.setTextColor(ContextCompat.getColor(this, R.color.gray_400));
        handler.postDelayed(runnaParagraph3, 1000);
    }


    /**
     * Logging in happens elsewhere; the return here is signalled through the EventBus subscriber
     * above.
     */
    public void onClickLogin(View view) {
        startActivity(new Intent(this, EnterPhoneNumberActivity.class));
    }


    public void onClickJoin() {
        startActivity(new Intent(getApplicationContext(), RootActivity.class));
        // Finishing removes this screen, so Back from RootActivity does not return to it.
        finish();
    }

    /**
     * Fires 300 ms after the hold completes, so the shake animation can play before the screen
     * changes.
     */
    Runnable delayToJoinRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(delayToJoinRunnable );
            onClickJoin();
        }
    };


    public void setButtonOnTouchListener() {
        binding.introduceGoPlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // DOWN starts the timer, UP or CANCEL stops and resets it, both only until the
                // join has happened. Returning false leaves the event to the view's own handling.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && !isJoin) {
                    Log.d("111", "按下了: ");
                    binding.introduceGoPlay.setText("长按入驻");
                    taskTimeRun();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL || motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    Log.d("111", "松开了: ");
                    if (!isJoin) {
                        binding.introduceGoPlay.setText("长按入驻");
                        taskTimeStop();
                    }
                }
                return false;
            }
        });

    }


    private void taskTimeRun() {
        // Each tick is 30 ms, and 50 ticks take about 1.5 s. Progress is ticks times 2, so tick 25
        // shows 50 and tick 50 shows 100.
        animationTime = 0;

        taskTime = new Runnable() {
            @Override
            public void run() {
                    animationTime++;
                    if (animationTime >= 50) {
                        isJoin = true;
                        binding.introduceGoPlay.setText("欢迎咯");
                        binding.introduceGoPlay.setProgress(100);
                        Message message = new Message();
                        message.what = 5;
                        handlerStop.sendMessage(message);
                        // Scaling from 1 to 1 leaves the size unchanged, so only the rotation of
                        // plus or minus 10 degrees around the center is visible.
                        startShakeByViewAnim(binding.yangYangRao,1, 1, 10, 500);
                        handler.postDelayed(delayToJoinRunnable, 300);
                    } else {
                        binding.introduceGoPlay.setProgress(animationTime * 2);
                        Log.d("111", "执行: " + animationTime);
                        handler.postDelayed(this, 30);
                    }

            }

        };

        handler.postDelayed(taskTime, 30);

    }


    private void taskTimeStop() {
        if (!isJoin) {
            // A completed join keeps the bar full; otherwise it returns to 0. The pending tick is
            // dropped either way.
            binding.introduceGoPlay.setProgress(0);
        }

     handler.removeCallbacks(taskTime);

    }

    private void startShakeByViewAnim(View view, float scaleSmall, float scaleBig, float rotateAngle, long duration) {

        // A null view is ignored and nothing is animated.
        if (view == null)
            return;
        ScaleAnimation scaleAnim = new ScaleAnimation(scaleSmall, scaleBig, scaleSmall, scaleBig);//设置缩放动画

        RotateAnimation rotateAnimation = new RotateAnimation(-rotateAngle, rotateAngle, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);

        scaleAnim.setDuration(duration);
        // 500 / 10 gives 50 ms per swing. With 5 repeats, that makes six swings, 300 ms in all,
        // the same delay used before delayToJoinRunnable runs.
        rotateAnimation.setDuration(duration/10);
        rotateAnimation.setRepeatMode(Animation.REVERSE);
        rotateAnimation.setRepeatCount(5);

        //组合动画
        AnimationSet pushButton = new AnimationSet(false);
        // false means each child animation keeps its own interpolator rather than sharing the
        // set's.
        pushButton.addAnimation(scaleAnim);
        pushButton.addAnimation(rotateAnimation);

        view.startAnimation(pushButton);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops the pending typing ticks, stage messages and hold timer of a screen that is gone.
        handler.removeCallbacksAndMessages(null);
        handlerStop.removeCallbacksAndMessages(null);
    }
}
