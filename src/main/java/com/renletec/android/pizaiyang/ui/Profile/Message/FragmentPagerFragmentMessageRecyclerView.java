/*
 * Lists the messages for the user id carried in the launching intent as a paged list under a "read
 * all" header row, and handles taps on them. onViewCreated reads the user id from the intent and
 * the token from shared preferences, wires a MessageAdapter to the messages list and requests page
 * 0. Each time a scroll stops at the bottom, the next page is requested as long as the last page
 * was not empty. Pages are parsed by ProfileViewModel and handed to the adapter. Taps come back
 * through MessageAdapter.Callback; they mark messages read locally and on the server, then open a
 * profile, a story or a match dialog.
 */
package com.renletec.android.pizaiyang.ui.Profile.Message;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.ui.Content.AiMatchFragment;
import com.renletec.android.pizaiyang.ui.Profile.FragmentPagerFragment;
import com.renletec.android.pizaiyang.ui.Profile.ProfileActivity;
import com.renletec.android.pizaiyang.util.network.PizaiyangAndroidNetworking;
import com.renletec.android.pizaiyang.util.network.RequestBlock;
import com.renletec.android.pizaiyang.viewmodel.Profile.ProfileViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPagerFragmentMessageRecyclerView extends FragmentPagerFragment implements MessageAdapter.Callback {

    private ProfileViewModel profileViewModel;
    private String userId;
    private String token;
    private RecyclerView mRecyclerView;
    private MessageAdapter mAdapter;
    /**
     * Number of the last page requested; set to 0 in onViewCreated and raised only by the scroll
     * listener.
     */
    private int index = 0;
    /**
     * Data indices in the adapter's row tags point into this list; each successful page replaces
     * the reference, which is why updateList passes it to the adapter again.
     */
    private List<Message> messages = new ArrayList<Message>();
    private OkHttpClient client = new OkHttpClient();
    /**
     * Set false when a page comes back empty, which stops the scroll listener from asking for
     * more; any non-empty page, including a fresh page 0, sets it back to true.
     */
    private Boolean isRefreshFooterData = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pager_recycler_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Intent intent = getActivity().getIntent();
        userId = intent.getStringExtra(getString(R.string.login_userId));
        // Falls back to the user_not_exist string when no token has been saved.
        token = getActivity().getSharedPreferences(getString(R.string.login_shared_preference), Context.MODE_PRIVATE).getString(getString(R.string.login_token), getString(R.string.user_not_exist));
        profileViewModel = ViewModelProviders.of(this).get(ProfileViewModel.class);

        // Starting again from 0 lets the first response clear whatever rows the list already held.
        index = 0;
        mRecyclerView = findView(R.id.profile_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setHasFixedSize(true);

        mAdapter = new MessageAdapter(messages, this, getContext());
        mRecyclerView.setAdapter(mAdapter);
        // The header takes adapter position 0, so message i sits at position i + 1 and the
        // header's tag becomes -1, which itemClick treats as "read all".
        mAdapter.addHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.item_message_read_all, mRecyclerView, false));

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // a scroll came to rest at the bottom of the list: one page per gesture
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)) {
                    if (isRefreshFooterData) {
                        // The next page is requested; its rows are added to the list.
                        index++;
                        getMessage(index);
                    }
                }
            }
        });

        getMessage(index);

    }

    /**
     * Passes the current list reference to the adapter, because the success handler may have
     * swapped in a new list object, then redraws every row.
     */
    private void updateList() {
        mAdapter.setItems(messages);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The parameter shadows the field, so the success handler checks the page number this request
     * was sent with, not whatever the field holds when the response arrives.
     */
    private void getMessage(final int index) {
        final String url = getString(R.string.server_url) + getString(R.string.profile_get_message_url);
        HashMap<String, Object> data = new HashMap<String, Object>() {
            {
                put("token", token);
                put("userId", userId);
                put("index", String.valueOf(index));
            }
        };

        PizaiyangAndroidNetworking.getInstance().get(url, data, getActivity(), new RequestBlock() {
            @Override
            public void success(JSONObject jsonObject) {
                try {
                    // Only a page-0 response empties the list before new rows are added.
                    if (index == 0) {
                        messages.clear();
                    }

                    JSONArray messagesArray = jsonObject.getJSONObject("data").getJSONArray("messages");
                    // For example, if pages 0, 1 and 2 return rows and page 3 returns an empty
                    // array, the flag turns false and reaching the bottom again requests nothing.
                    if (messagesArray.length() == 0) {
                        isRefreshFooterData = false;
                    } else {
                        isRefreshFooterData = true;
                    }
                    // The view model appends the parsed page to its list (cleared above on page
                    // zero) and returns it, so earlier pages stay.
                    messages = profileViewModel.processMessageJSON(messagesArray);
                    updateList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Server failures and transport errors do nothing, so the list keeps its current rows.
            @Override
            public void failure(JSONObject jsonObject) {

            }

            @Override
            public void error() {

            }
        });
    }

    @Override
    public boolean canScrollVertically(int direction) {
        if (mRecyclerView != null)
            return mRecyclerView.canScrollVertically(direction);
        return false;
    }

    @Override
    public void onFlingOver(int y, long duration) {
        if (mRecyclerView != null)
            mRecyclerView.smoothScrollBy(0, y);
    }

    @Override
    public void presentToStoryAndNodeActivity(View view) {
        // The tag is the data index that the adapter set on the AI match level text; level must be
        // a decimal integer string, or parseInt throws NumberFormatException.
        int tag = (int) view.getTag();
        Message message = messages.get(tag);

        ((ProfileActivity)getActivity()).presentToStoryActivity(Integer.parseInt(message.level),
                message.storyId, message.parentId);
    }

    @Override
    public void itemClick(View view) {
        // The tag is the adapter position minus the header count, so it is -1 only for the header
        // row.
        int tag = (int)view.getTag();
        if ( tag != -1) {
            Message message = messages.get(tag);
            message.isRead = true;
            readMessage(message.messageId);
            // Adding 1 turns the data index back into an adapter position; for example, message 2
            // is redrawn at position 3.
            mAdapter.notifyItemChanged(tag + 1);
            // The red dot is hidden only when no unread message remains after this tap.
            Boolean allMessageIsRead = true;
            for (Message message1 : messages) {
                if (message1.isRead == false) {
                    allMessageIsRead = false;
                    break;
                }
            }
            if (allMessageIsRead) {
                ((ProfileActivity)getActivity()).showMessageRedDotImage(false);
            }

            // The dispatch follows the adapter's view types: FOLLOW opens that user's profile,
            // AI_MATCH shows the match dialog, and every other type opens the story at the
            // message's level.
            if (message.type.equals("FOLLOW")) {
                Intent intent = new Intent(getContext(), ProfileActivity.class);
                intent.putExtra(getString(R.string.login_token), token);
                intent.putExtra(getString(R.string.login_userId), message.userId);
                startActivity(intent);
            } else if (message.type.equals("AI_MATCH")) {
                showMatchesPeople(tag);
            } else {
                ((ProfileActivity)getActivity()).presentToStoryActivity(Integer.parseInt(message.level), message.storyId, message.parentId);
            }
        } else {
            // mark all as read
            readMessage("");
            for (Message message : messages) {
                message.isRead = true;
            }
            mAdapter.notifyDataSetChanged();
            ((ProfileActivity)getActivity()).showMessageRedDotImage(false);

        }
    }

    /**
     * position is a data index into messages; the dialog is shown first, then given the message's
     * match list.
     */
    public void showMatchesPeople(int position) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        AiMatchFragment aiMatchFragment = new AiMatchFragment();
        aiMatchFragment.show(fm, "dialog");

        Message message = messages.get(position);
        aiMatchFragment.showMatchList(message.playload, true);
    }

    /**
     * Posts the read state for one message id; all three callbacks are empty, so the caller's
     * local isRead change stands whatever the server answers.
     */
    private void readMessage(String messageId) {
        final String url = getString(R.string.server_url) + getString(R.string.messages_read_state_url);

        // FormBody.Builder.add rejects null values, so userId must come from the launching intent.
        FormBody formBody = new FormBody.Builder()
                .add("userId", userId)
                .add("messageId", messageId)
                .add("token", token)
                .build();

        PizaiyangAndroidNetworking.getInstance().post(url, formBody, getActivity(), new RequestBlock() {
            @Override
            public void success(JSONObject jsonObject) {
            }

            @Override
            public void failure(JSONObject jsonObject) {

            }

            @Override
            public void error() {

            }
        });
    }

    @Override
    public void click(View view) {

    }
}
