/*
 * Shows a to-do list screen whose tasks are read from `TaskDao`, regrouped in memory and handed to
 * `DoListAdapter` inside a `RecyclerView`. At creation it either asks for a fingerprint through
 * `Finger_sequrity`, for VIP users whose lock delay has run out, or shows a shop dialog that
 * closes the screen if VIP is still inactive on dismiss. The plus button opens a dialog where the
 * user types a title and picks one priority from A to D. Saving inserts a row through `TaskDao`,
 * then reloads, re-sorts and replaces the adapter. The fingerprint result comes back in
 * `onActivityResult` under request code 777.
 */
package com.norsavan.book;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.settings.Finger_sequrity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ActivityDoList extends AppCompatActivity {

   private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    DialogHelper tutorialDialog;
    /**
     * The priority checkbox currently ticked in the add dialog, or null when none is. It lives on
     * the activity so the four row listeners and the save listener share one selection, and it is
     * reset whenever the dialog opens, closes or saves.
     */
    private ImageView selectedCheckBox=null;


    /**
     * One database row as the screen uses it: `type` holds the priority letter A to D, and `id` is
     * read from the `_id` column.
     */
    public class Task {
        public String task;
        public String type;
        public int id;
        public boolean isActive;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dolist);

        G.initActivity(this);
        tutorialDialog = new DialogHelper(this);

        if (G.isVipActive()) {
            java.util.Date date = Calendar.getInstance().getTime();
            // Seconds elapsed since `G.lastUnlockTime`; for example, an unlock 90 seconds ago
            // gives 90, which is compared with `G.lockTimeoutSeconds`.
            long diff = TimeUnit.MILLISECONDS.toSeconds(date.getTime() - G.lastUnlockTime.getTime());

            // Ask for the fingerprint once the lock delay has passed
            Boolean isFing = G.preferences.getBoolean("finger_do", false);
            if (isFing) {
                // `G.lockRequired` forces the prompt even when the delay has not passed yet.
                if (diff >= G.lockTimeoutSeconds || G.lockRequired) {
                    Intent iFing = new Intent(this, Finger_sequrity.class);
                    iFing.putExtra("type", 6);
                    // Request code 777 is the one `onActivityResult` checks; extra `type` 6 is
                    // passed to `Finger_sequrity` unchanged.
                    startActivityForResult(iFing, 777);
                }
            }
        }else{
            final String LinkDescribe="https://ghab24.com/movafaghiat/aparat/video-249/%D9%85%D8%B9%D8%B1%D9%81%DB%8C-%D8%A7%D9%BE%D9%84%DB%8C%DA%A9%DB%8C%D8%B4%D9%86-%D9%84%DB%8C%D8%B3%D8%AA-%DA%A9%D8%A7%D8%B1%D9%87%D8%A7.html";
            // The dismiss listener checks VIP again, so a purchase made while the dialog was open
            // keeps the screen; otherwise the activity finishes.
            tutorialDialog.showShopTwoDialog(LinkDescribe, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!G.isVipActive()) {
                        finish();
                    }
                }
            });
        }



        TextView txtTitle = findViewById(R.id.txtTitle);
        ImageButton btn_plus = findViewById(R.id.btnPlus);
        LinearLayout header = findViewById(R.id.header);
        ImageView icWorkList = findViewById(R.id.ic_work_list);
        icWorkList.setOnClickListener(new View.OnClickListener() {
            public void onClick(View p1) {
                final String linkDesribe="https://ghab24.com/movafaghiat/aparat/video-250/dolist.html";
                Intent i = new Intent(ActivityDoList.this, webShow.class);
                i.putExtra("link", linkDesribe);
                startActivity(i);
            }
        });



        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        // Status and navigation bar colours can only be set from API 21, so older devices keep the
        // theme colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(ActivityDoList.this, R.color.work_color));
            getWindow().setNavigationBarColor(ContextCompat.getColor(ActivityDoList.this, R.color.work_color));
        }

        ImageView btn_back = findViewById(R.id.btnBack);
        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View p1) {
                finish();
            }
        });
        // Set the layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Load data from the database
        List<Task> taskList = loadTasks();
        // The list is sorted once before the adapter is built; the save handler repeats the same
        // load and sort so both paths show the same order.
        taskList = sortTasks(taskList);


        // Set the adapter
        adapter = new DoListAdapter(this, taskList);
        recyclerView.setAdapter(adapter);
        btn_plus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               showAddDialog();
            }
        });
    }

    private void showAddDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog can't be cancelled through the usual cancel path, but a tap outside it
        // cancels it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        // The selection is cleared before the new dialog's views exist, so a checkbox from an
        // earlier dialog is never carried over.
        selectedCheckBox=null;
        dialog.setContentView(R.layout.dialog_add_dolist);

        LinearLayout rootLayout = dialog.findViewById(R.id.rootLayout);

        LinearLayout header = dialog.findViewById(R.id.header);
        LinearLayout taskA = dialog.findViewById(R.id.taskA);
        LinearLayout taskB = dialog.findViewById(R.id.taskB);
        LinearLayout taskC = dialog.findViewById(R.id.taskC);

        LinearLayout taskD = dialog.findViewById(R.id.taskD);
        Button btnSave = dialog.findViewById(R.id.btnSave);
        Button btnCancel = dialog.findViewById(R.id.btnCancel);

        TextView txtHeader = dialog.findViewById(R.id.txtHeader);
        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        TextView txtPriority = dialog.findViewById(R.id.txtPriority);
        TextView txtA = dialog.findViewById(R.id.txtA);
        TextView txtB = dialog.findViewById(R.id.txtB);
        TextView txtC = dialog.findViewById(R.id.txtC);
        TextView txtD = dialog.findViewById(R.id.txtD);

        TextView txtTaskA = dialog.findViewById(R.id.txtTaskA);
        TextView txtTaskB = dialog.findViewById(R.id.txtTaskB);
        TextView txtTaskC = dialog.findViewById(R.id.txtTaskC);
        TextView txtTaskD = dialog.findViewById(R.id.txtTaskD);

        ImageView checkboxA = dialog.findViewById(R.id.checkboxA);
        ImageView checkboxB = dialog.findViewById(R.id.checkboxB);
        ImageView checkboxC = dialog.findViewById(R.id.checkboxC);
        ImageView checkboxD = dialog.findViewById(R.id.checkboxD);

        EditText edtTitle = dialog.findViewById(R.id.edtTitle);

        Drawable uncheckDrawable = ContextCompat.getDrawable(ActivityDoList.this,R.drawable.uncheck_box);
        Drawable checkDrawable = ContextCompat.getDrawable(ActivityDoList.this,R.drawable.check_box);

        // Each row works as one radio button that can also be cleared: the old tick is removed,
        // then this box is selected unless it was already selected. For example, with A ticked,
        // tapping A leaves nothing selected, and tapping B unticks A and ticks B.
        taskA.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v) {
                if (selectedCheckBox!= null){
                    selectedCheckBox.setImageDrawable(uncheckDrawable);
                }
                selectedCheckBox= (selectedCheckBox==checkboxA)? null:checkboxA;
                if (selectedCheckBox!= null){
                    selectedCheckBox.setImageDrawable(checkDrawable);
                }
            }
        });

        taskB.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v) {
                if (selectedCheckBox!= null){
                    selectedCheckBox.setImageDrawable(uncheckDrawable);
                }
                selectedCheckBox= (selectedCheckBox==checkboxB)? null:checkboxB;
                if (selectedCheckBox!= null){
                    selectedCheckBox.setImageDrawable(checkDrawable);
                }
            }
        });

        taskC.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v) {
                if (selectedCheckBox!= null){
                    selectedCheckBox.setImageDrawable(uncheckDrawable);
                }
                selectedCheckBox= (selectedCheckBox==checkboxC)? null:checkboxC;
                if (selectedCheckBox!= null){
                    selectedCheckBox.setImageDrawable(checkDrawable);
                }
            }
        });

        taskD.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v) {
                if (selectedCheckBox!= null){
                    selectedCheckBox.setImageDrawable(uncheckDrawable);
                }
                selectedCheckBox= (selectedCheckBox==checkboxD)? null:checkboxD;
                if (selectedCheckBox!= null){
                    selectedCheckBox.setImageDrawable(checkDrawable);
                }
            }
        });


        // Clearing the selection here keeps the next dialog from inheriting a stale checkbox.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.cancel();
                selectedCheckBox=null;
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View p1) {
                String title=null;
                String type=null;

                if (edtTitle.getText()!= null){
                    title=edtTitle.getText().toString();
                }

                if (selectedCheckBox!= null){
                    // The checkbox view id is mapped to the priority letter stored in the `type`
                    // column.
                    switch (selectedCheckBox.getId()){
                        case R.id.checkboxA:
                            type="A";
                            break;
                        case R.id.checkboxB:
                            type="B";
                            break;
                        case R.id.checkboxC:
                            type="C";
                            break;
                        case R.id.checkboxD:
                            type="D";
                            break;
                    }
                }

                // The title is checked before the priority, so only one message shows at a time.
                // The dialog stays open on either failure.
                if (title==null || type==null || title.equals("") || type.equals("")) {
                    if (title==null || title.equals("")){
                        G.showMessage("لطفا عنوان را وارد نمایید");
                    }else if (type==null || type.equals("")){
                        G.showMessage("لطفا اولویت را انتخاب نمایید");
                    }
                }else{
                    // A fresh `TaskDao` on the application context inserts the row, and only then
                    // is the dialog cancelled and the selection cleared.
                    TaskDao task=new TaskDao(G.appContext);
                    task.insertTask(title, type);
                    dialog.cancel();
                    selectedCheckBox=null;
                }

                // This runs after every press of save, valid or not, and replaces the adapter
                // rather than notifying it, so the list is always rebuilt from the database.
                List<Task> taskList=loadTasks();
                taskList=sortTasks(taskList);
                adapter = new DoListAdapter(ActivityDoList.this, taskList);
                recyclerView.setAdapter(adapter);
            }
        });
        dialog.show();
    }

    /**
     * Reads every row returned by `queryTasks` into `Task` objects in cursor order, with no
     * ordering of its own.
     */
    private List<Task> loadTasks() {
        List<Task> taskList = new ArrayList<Task>();
        TaskDao task=new TaskDao(G.appContext);
        Cursor cursor = task.queryTasks();
        if (cursor != null) {
            cursor.moveToPrevious();
        }
        while (cursor.moveToNext()) {
            Task aTask= new Task();
            aTask.task= cursor.getString(cursor.getColumnIndexOrThrow("task"));
            aTask.type= cursor.getString(cursor.getColumnIndexOrThrow("type"));
            aTask.id= cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            // `isActive` is stored as an integer; any value above zero counts as active.
            aTask.isActive= (cursor.getInt(cursor.getColumnIndexOrThrow("isActive"))>0);
            taskList.add(aTask);
        }

        return taskList;
    }

    // Newest first, active tasks grouped by priority A-D, inactive tasks last
    private List<Task> sortTasks(List<Task> tasks){
        List<Task> newTasks = new ArrayList<>();
        List<Task> newTasksA = new ArrayList<>();
        List<Task> newTasksB = new ArrayList<>();
        List<Task> newTasksC = new ArrayList<>();
        List<Task> newTasksD = new ArrayList<>();
        List<Task> newTasksAOF = new ArrayList<>();
        // The list is walked from the end, so each bucket holds tasks in reverse cursor order. For
        // example, [t1 A active, t2 C active, t3 A inactive, t4 A active] fills A with t4 then t1,
        // C with t2, and the inactive bucket with t3.
        for (int i=tasks.size()-1;i>=0;i--){
            if (!tasks.get(i).isActive){
                newTasksAOF.add(tasks.get(i));
            }else{
                int typeUsed;
                switch (tasks.get(i).type){
                    case "A":
                        typeUsed=0;
                        break;
                    case "B":
                        typeUsed=1;
                        break;
                    case "C":
                        typeUsed=2;
                        break;
                    case "D":
                        typeUsed=3;
                        break;
                    default:
                        typeUsed=-1;
                        break;
                }
                // An active task whose type is not A to D gets -1, matches no case here, and does
                // not appear in the returned list.
                switch (typeUsed){
                    case 0:
                        newTasksA.add(tasks.get(i));
                        break;
                    case 1:
                        newTasksB.add(tasks.get(i));
                        break;
                    case 2:
                        newTasksC.add(tasks.get(i));
                        break;
                    case 3:
                        newTasksD.add(tasks.get(i));
                        break;
                }
            }
        }
        // The buckets are joined as A, B, C, D, then inactive, so the example above returns [t4,
        // t1, t2, t3].
        newTasks.addAll(newTasksA);
        newTasks.addAll(newTasksB);
        newTasks.addAll(newTasksC);
        newTasks.addAll(newTasksD);
        newTasks.addAll(newTasksAOF);
        return newTasks;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the fingerprint request counts; a result other than RESULT_OK does nothing, and an
        // OK result whose `result` extra is false closes the screen.
        if (resultCode == RESULT_OK && requestCode == 777) {
                if (!data.getBooleanExtra("result", false)) {
                    finish();
                }
        }
    }
}
