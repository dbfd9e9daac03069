/*
 * View that inflates item_node_history and shows one piece of node history text with its leading
 * characters in bold. setSameLevelHistory builds a spannable through ChatUtil and sets it on the
 * text view that initView finds.
 */
package com.renletec.android.pizaiyang.ui.Post;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renletec.android.pizaiyang.R;
import com.renletec.android.pizaiyang.util.ChatUtil;

public class ItemNodeHistory extends RelativeLayout {

    RelativeLayout contentView;
    TextView contentText;

    public ItemNodeHistory(Context context){
        super(context);

        LayoutInflater.from(context).inflate(R.layout.item_node_history, this);
        initView();

    }

    private void initView(){
        contentView = findViewById(R.id.node_history_view);
        contentText = findViewById(R.id.node_history);
    }

    public void setSameLevelHistory(int index, String text){
        SpannableString mainParagraph = ChatUtil.shareInstance().getNormalSpannableString(text);
        // Bolds characters from 0 up to index, exclusive. index must lie between 0 and the
        // spannable's length, or setSpan throws; 0 leaves nothing bold.
        mainParagraph.setSpan(new StyleSpan(Typeface.BOLD), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentText.setText(mainParagraph);
    }
}
