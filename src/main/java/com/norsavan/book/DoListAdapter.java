/*
 * Shows to-do tasks in a RecyclerView, where each row offers a swipe-out delete and edit action
 * and a tappable title. Row taps and dialog saves write through TaskDao first, then update the
 * in-memory Task, reorder the list with sortItems and refresh the view, so the database and the
 * list change together. The edit dialog keeps its chosen priority in the selectedCheckBox field,
 * which its four priority rows and its save and cancel buttons all share. Rows are styled by the
 * task's type letter A to D and are struck through when inactive.
 */
package com.norsavan.book;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.List;

public class DoListAdapter extends RecyclerView.Adapter<DoListAdapter.DoListViewHolder> {


    private Context context;
    /**
     * The caller's list is held by reference, not copied; toggling or editing replaces this field
     * with a new sorted list, after which the caller's list and the adapter's list are different
     * objects sharing the same Task instances.
     */
    private List<ActivityDoList.Task> items;
    /**
     * The checkbox currently marked in the open edit dialog, or null when no priority is picked;
     * it is set from the task's type when a dialog opens and cleared by the Cancel button.
     */
    private ImageView selectedCheckBox = null;

    public DoListAdapter(Context context, List<ActivityDoList.Task> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public DoListAdapter.DoListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without attaching to the parent, because RecyclerView attaches it
        // itself.
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_do_list, parent, false);
        return new DoListViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(final DoListViewHolder holder, final int position) {
        holder.itemView.setTag(items.get(position));
        String word = items.get(position).task;
        holder.titleText.setText(word);

        // Starts as the A drawable, which is also what a type outside A to D keeps, since the
        // switch has no default branch.
        Drawable icon = ContextCompat.getDrawable(context, R.drawable.circle_rec_aa);
        switch (items.get(position).type) {
            case "A":
                icon = ContextCompat.getDrawable(context, R.drawable.circle_rec_aa);
                break;
            case "B":
                icon = ContextCompat.getDrawable(context, R.drawable.cirle_rec_bb);
                break;
            case "C":
                icon = ContextCompat.getDrawable(context, R.drawable.circle_rec_cc);
                break;
            case "D":
                icon = ContextCompat.getDrawable(context, R.drawable.circle_rec_dd);
                break;
        }

        // The strikethrough flag is cleared explicitly for active tasks because recycled views
        // keep the paint flags of the row they last showed.
        if (!items.get(position).isActive) {
            holder.titleText.setPaintFlags(holder.titleText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.titleText.setPaintFlags(holder.titleText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
        holder.typeText.setText(items.get(position).type);
        holder.imageShape.setBackground(icon);

        G.dpToPx(10);

        // Converts dp to pixels with rounding; at density 2.0, 25dp gives (int)(50 + 0.5) = 50 px
        // of top padding and 30dp gives 60 px of bottom padding.
        float densityPadding = context.getResources().getDisplayMetrics().density;
        int paddingTopActive = (int) ((25 * densityPadding) + 0.5f);
        int paddingBottomItem = (int) ((30 * densityPadding) + 0.5f);

        // Only the first row gets top padding, and every other row is reset to zero so that a
        // recycled view loses padding it had before.
        if (position == 0) {
            holder.rootItem.setPadding(0, paddingTopActive, 0, 0);
        } else {
            holder.rootItem.setPadding(0, 0, 0, 0);
        }
        // The last row gets bottom padding only when it sits at position 3 or later, meaning at
        // least four rows; this call replaces the earlier padding, but a row at position 3 or
        // later already has zero top padding.
        if (position == items.size() - 1 && position >= 3) {
            holder.rootItem.setPadding(0, 0, 0, paddingBottomItem);
        }


        // Delete removes the database row first, then the list entry, then notifies the removal
        // and rebinds the rows after it, so they pick up their new positions.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TaskDao(G.appContext).deleteTask(items.get(position).id);
                try {
                    items.remove(position);
                } catch (Exception e) {
                }
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, items.size());
            }
        });

        // One TaskDao is created per bind and captured by the title listener below.
        final TaskDao taskDao = new TaskDao(G.appContext);
        // Tapping the title flips isActive in the database and in the Task, then re-sorts so the
        // task moves between its priority group and the inactive tail; notifyDataSetChanged is
        // used because sorting can move any row.
        holder.titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taskDao.setTaskActive(items.get(position).id, !items.get(position).isActive);
                items.get(position).isActive = !items.get(position).isActive;
                items = sortItems(items);
                notifyDataSetChanged();
            }
        });


        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is prefilled with the task's current title and type, and it writes
                // back to the task at this position.
                showEditDialog(position, items.get(position).task, items.get(position).type);
            }
        });


    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public class DoListViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText, typeText;
        public SwipeLayout swipeLayout;
        public LinearLayout deleteButton, editButton;
        public FrameLayout imageShape;
        public RelativeLayout rootItem;

        /**
         * Looks up the row's child views once per inflated view; the swipe layout pulls out the
         * bottom_wrapper view when the row is dragged from its left edge.
         */
        public DoListViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.txtWork);
            typeText = (TextView) itemView.findViewById(R.id.txtType);
            deleteButton = (LinearLayout) itemView.findViewById(R.id.btnDelete);
            editButton = (LinearLayout) itemView.findViewById(R.id.btnEdit);
            imageShape = (FrameLayout) itemView.findViewById(R.id.image_shape);
            rootItem = (RelativeLayout) itemView.findViewById(R.id.rootItem);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipeLayout);
            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            swipeLayout.addDrag(SwipeLayout.DragEdge.Left, itemView.findViewById(R.id.bottom_wrapper));


            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                }
            });

        }

    }

    // Active tasks grouped by priority A to D, followed by the inactive ones.
    private List<ActivityDoList.Task> sortItems(List<ActivityDoList.Task> items) {
        // Builds a new list and leaves the input unchanged, keeping input order within each group;
        // for example, active C1, A1, C2 plus inactive B1 come out as A1, C1, C2, B1. An active
        // task whose type is none of A to D falls into no group and is left out of the result.
        List<ActivityDoList.Task> sortedList = new ArrayList<>();
        List<ActivityDoList.Task> listA = new ArrayList<>();
        List<ActivityDoList.Task> listB = new ArrayList<>();
        List<ActivityDoList.Task> listC = new ArrayList<>();
        List<ActivityDoList.Task> listD = new ArrayList<>();
        List<ActivityDoList.Task> listNotActive = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isActive) {
                listNotActive.add(items.get(i));
            } else
                switch (items.get(i).type) {
                    case "A":
                        listA.add(items.get(i));
                        break;
                    case "B":
                        listB.add(items.get(i));
                        break;
                    case "C":
                        listC.add(items.get(i));
                        break;
                    case "D":
                        listD.add(items.get(i));
                        break;
                }
        }

        sortedList.addAll(listA);
        sortedList.addAll(listB);
        sortedList.addAll(listC);
        sortedList.addAll(listD);
        sortedList.addAll(listNotActive);

        return sortedList;
    }

    /**
     * Builds and shows an edit dialog for the task at position; the title and type arguments only
     * prefill the fields.
     */
    private void showEditDialog(final int position, String title, String type) {
        Dialog dialogTask = new Dialog(context);
        dialogTask.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogTask.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // The back key does not dismiss the dialog, but a touch outside cancels it without
        // clearing selectedCheckBox, which only the Cancel button resets.
        dialogTask.setCancelable(false);
        dialogTask.setCanceledOnTouchOutside(true);
        dialogTask.setContentView(R.layout.dialog_add_dolist);
        final LinearLayout rootLayout = dialogTask.findViewById(R.id.rootLayout);
        LinearLayout header = dialogTask.findViewById(R.id.header);
        LinearLayout taskALayout = dialogTask.findViewById(R.id.taskA);
        LinearLayout taskBLayout = dialogTask.findViewById(R.id.taskB);
        LinearLayout taskCLayout = dialogTask.findViewById(R.id.taskC);
        LinearLayout taskDLayout = dialogTask.findViewById(R.id.taskD);
        Button btnSave = dialogTask.findViewById(R.id.btnSave);
        Button btnCancel = dialogTask.findViewById(R.id.btnCancel);
        TextView txtHeader = dialogTask.findViewById(R.id.txtHeader);
        TextView txtTitle = dialogTask.findViewById(R.id.txtTitle);
        TextView txtPriority = dialogTask.findViewById(R.id.txtPriority);
        TextView txtA = dialogTask.findViewById(R.id.txtA);
        TextView txtB = dialogTask.findViewById(R.id.txtB);
        TextView txtC = dialogTask.findViewById(R.id.txtC);
        TextView txtD = dialogTask.findViewById(R.id.txtD);
        TextView taskANameText = dialogTask.findViewById(R.id.txtTaskA);
        TextView taskBNameText = dialogTask.findViewById(R.id.txtTaskB);
        TextView taskCNameText = dialogTask.findViewById(R.id.txtTaskC);
        TextView taskDNameText = dialogTask.findViewById(R.id.txtTaskD);
        final ImageView checkboxA = dialogTask.findViewById(R.id.checkboxA);
        final ImageView checkboxB = dialogTask.findViewById(R.id.checkboxB);
        final ImageView checkboxC = dialogTask.findViewById(R.id.checkboxC);
        final ImageView checkboxD = dialogTask.findViewById(R.id.checkboxD);
        final EditText edtTaskName = dialogTask.findViewById(R.id.edtTitle);

        final Drawable uncheckedDrawable = ContextCompat.getDrawable(context, R.drawable.uncheck_box);
        final Drawable checkedDrawable = ContextCompat.getDrawable(context, R.drawable.check_box);
        edtTaskName.setText(title);
        // Checks the box matching the current type and records it as the selection.
        switch (type) {
            case "A":
                selectedCheckBox = checkboxA;
                checkboxA.setImageDrawable(checkedDrawable);
                break;
            case "B":
                selectedCheckBox = checkboxB;
                checkboxB.setImageDrawable(checkedDrawable);
                break;
            case "C":
                selectedCheckBox = checkboxC;
                checkboxC.setImageDrawable(checkedDrawable);
                break;
            case "D":
                selectedCheckBox = checkboxD;
                checkboxD.setImageDrawable(checkedDrawable);
                break;
        }


        // Each priority row acts as a radio button that can also be unset: the old selection is
        // unchecked, tapping the already selected row leaves nothing selected, and tapping any
        // other row makes it the selection. For example, with B selected, tapping A unchecks B and
        // checks A, and tapping A again leaves null.
        taskALayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedCheckBox != null)
                    selectedCheckBox.setImageDrawable(uncheckedDrawable);
                selectedCheckBox = (selectedCheckBox == checkboxA ? null : checkboxA);
                if (selectedCheckBox != null)
                    selectedCheckBox.setImageDrawable(checkedDrawable);
            }
        });

        taskBLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedCheckBox != null)
                    selectedCheckBox.setImageDrawable(uncheckedDrawable);
                selectedCheckBox = (selectedCheckBox == checkboxB ? null : checkboxB);
                if (selectedCheckBox != null)
                    selectedCheckBox.setImageDrawable(checkedDrawable);
            }
        });

        taskCLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedCheckBox != null)
                    selectedCheckBox.setImageDrawable(uncheckedDrawable);
                selectedCheckBox = (selectedCheckBox == checkboxC ? null : checkboxC);
                if (selectedCheckBox != null)
                    selectedCheckBox.setImageDrawable(checkedDrawable);
            }
        });

        taskDLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedCheckBox != null)
                    selectedCheckBox.setImageDrawable(uncheckedDrawable);
                selectedCheckBox = (selectedCheckBox == checkboxD ? null : checkboxD);
                if (selectedCheckBox != null)
                    selectedCheckBox.setImageDrawable(checkedDrawable);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedCheckBox = null;
                dialogTask.cancel();
            }
        });

        // Save reads the title text and maps the selected checkbox's view id back to its type
        // letter.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String titleStr = null;
                String typeStr = null;
                if (edtTaskName.getText() != null) {
                    titleStr = edtTaskName.getText().toString();
                }

                if (selectedCheckBox != null) {
                    switch (selectedCheckBox.getId()) {
                        case R.id.checkboxA:
                            typeStr = "A";
                            break;
                        case R.id.checkboxB:
                            typeStr = "B";
                            break;
                        case R.id.checkboxC:
                            typeStr = "C";
                            break;
                        case R.id.checkboxD:
                            typeStr = "D";
                            break;
                    }
                }

                // If either value is missing, nothing is saved and the dialog stays open, and a
                // missing title is reported before a missing priority; a title of only spaces
                // still passes this check.
                if (titleStr == null || typeStr == null || titleStr.equals("") || typeStr.equals("")) {
                    if (titleStr == null || titleStr.equals("")) {
                        G.showMessage("لطفا عنوان را وارد نمایید");
                    } else if (typeStr == null || typeStr.equals("")) {
                        G.showMessage("لطفا اولویت را انتخاب نمایید");
                    }
                } else {
                    // As with the title toggle, the database row is updated before the Task, and
                    // the list is re-sorted because a new type can move the task into another
                    // group.
                    TaskDao taskDao = new TaskDao(context);
                    taskDao.updateTask(items.get(position).id, titleStr, typeStr);
                    items.get(position).task = titleStr;
                    items.get(position).type = typeStr;
                    items = sortItems(items);
                    notifyDataSetChanged();
                    dialogTask.cancel();
                }
            }
        });
        dialogTask.show();
    }
}
