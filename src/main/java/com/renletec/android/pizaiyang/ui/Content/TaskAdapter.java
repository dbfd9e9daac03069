/*
 * Binds TaskListModel rows into a RecyclerView, each showing the task name, its bonus and a look
 * chosen from isCollectedState. A state of 0 or 1 gives the unfinished look with a visible bonus
 * action, each with its own action background. Any other state gives the finished look with the
 * action hidden. Taps on the bonus action pass the tapped view to the Callback, and the view's tag
 * carries the row position.
 */
package com.renletec.android.pizaiyang.ui.Content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renletec.android.pizaiyang.R;

import java.util.List;

public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.TaskViewHolder> {

    /**
     * Receives every bonus-action tap; the owner decides what the tap does.
     */
    private Callback mCallback;
    private List<TaskListModel> mDataset = null;
    private Context mContext = null;

    TaskAdapter(List<TaskListModel> myDataset, Callback callback, Context context) {
        mDataset = myDataset;
        mCallback = callback;
        mContext = context;
    }

    @Override
    @NonNull
    public TaskViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // inflate the task item layout
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task, parent, false);
        return new TaskViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull TaskViewHolder holder, final int position) {

        // The Callback gets only the view, so the row position travels in its tag.
        holder.bonusAction.setTag(position);
        holder.taskText.setText(mDataset.get(position).taskName);
        // For a bonus of 5 the label reads " + 5".
        holder.bonusAmount.setText(" + " + mDataset.get(position).bonus);

        // is task is not done
        if (mDataset.get(position).isCollectedState == 0) {
            holder.taskText.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            holder.bonusAmount.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            holder.yangYangNao.setBackground(ContextCompat.getDrawable(mContext, R.drawable.ic_yang_yang));
            holder.taskItemView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.ic_task_unfinished_background));
            holder.taskComplete.setVisibility(View.INVISIBLE);
            holder.bonusAction.setVisibility(View.VISIBLE);
            // States 0 and 1 differ only in this action background.
            holder.bonusAction.setBackgroundResource(R.drawable.ic_task_not_done);

        } else if (mDataset.get(position).isCollectedState == 1) { // is task is done but not collect
            holder.taskText.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            holder.bonusAmount.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            holder.yangYangNao.setBackground(ContextCompat.getDrawable(mContext, R.drawable.ic_yang_yang));
            holder.taskItemView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.ic_task_unfinished_background));
            holder.taskComplete.setVisibility(View.INVISIBLE);
            holder.bonusAction.setVisibility(View.VISIBLE);
            holder.bonusAction.setBackgroundResource(R.drawable.ic_task_done_unchecked);
        } else { // task is done and collected
            holder.taskText.setTextColor(ContextCompat.getColor(mContext, R.color.gray_400));
            holder.bonusAmount.setTextColor(ContextCompat.getColor(mContext, R.color.gray_400));
            holder.taskItemView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.ic_task_finished_background));
            holder.yangYangNao.setBackground(ContextCompat.getDrawable(mContext, R.drawable.ic_finished_yang_yang));
            holder.taskComplete.setVisibility(View.VISIBLE);
            holder.bonusAction.setVisibility(View.INVISIBLE);
        }

        holder.bonusAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallback.itemClick(view);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (mDataset != null) ? mDataset.size() : 0;
    }

    /**
     * No notify call is made, so rows change only once the RecyclerView is told to rebind.
     */
    public void setItems(List<TaskListModel> data) {
        mDataset = data;
    }


    /**
     * Holds the views of one task row so binding does not look them up again.
     */
    class TaskViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout taskItemView;
        TextView bonusAmount;
        TextView bonusAction;
        TextView taskText;
        ImageView yangYangNao;
        ImageView taskComplete;

        TaskViewHolder(View itemView) {
            super(itemView);
            taskComplete = itemView.findViewById(R.id.task_complete);
            taskText = itemView.findViewById(R.id.task_text);
            bonusAmount = itemView.findViewById(R.id.task_bonus);
            bonusAction = itemView.findViewById(R.id.task_action);
            taskItemView = itemView.findViewById(R.id.task_item_view);
            yangYangNao = itemView.findViewById(R.id.yang_yang_nao);
        }
    }

    /**
     * Receives the tapped bonusAction view, whose tag is the row position.
     */
    public interface Callback {
        void itemClick(View view);
    }
}
