/*
 * Screen for creating a new to-do item or editing a stored one, chosen by whether the launching
 * intent carries an "id" extra. In create mode the "datetask" extra fills in the new item's date
 * and the page title. In edit mode the item is loaded from DoListStore to prefill the description
 * and the type. The four type buttons route through selectType, which repaints all four and
 * records a letter in selectedType. Saving requires a non-empty description and a chosen type,
 * copies both into newItem, inserts or updates it through the store, then closes the screen.
 */
package com.norsavan.book.dolist;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.norsavan.book.R;
import com.norsavan.book.dolist.database.DoListStore;
import com.norsavan.book.dolist.model.TodoItem;
import com.norsavan.book.util.DateConverter;

public class add_do_page extends AppCompatActivity {
     ImageView backButton;

    String description;
    Button saveButton;

    /**
     * These four arrays are parallel: position i in each refers to the same type's button frame,
     * ring, fill image and label. Positions 0 to 3 map to the letters A to D in selectType and in
     * the switch in onCreate, so reordering one array breaks both.
     */
    int[] typeButtonIds = {R.id.btn_type_a, R.id.btn_type_b, R.id.btn_type_c, R.id.btn_type_d};
    int[] circleIds = {R.id.cir_a, R.id.cir_b, R.id.cir_c, R.id.cir_d};
    int[] circleFillIds = {R.id.cir_a_fill, R.id.cir_b_fill, R.id.cir_c_fill, R.id.cir_d_fill};

    int[] typeTextIds = {R.id.type_txt_a, R.id.type_txt_b, R.id.type_txt_c, R.id.type_txt_d};

    /**
     * Created in onCreate and used both to load the edited item and to insert or update on save.
     */
    DoListStore store;
    /**
     * Object written on save in both modes; only create mode also sets its date and done flag in
     * onCreate.
     */
    TodoItem newItem;
    /**
     * Filled only in edit mode, and used only to prefill the form and the title.
     */
    TodoItem editingItem;
    private EditText descriptionInput;
    /**
     * Stays null until a type button is pressed or an edited item supplies its type; the save
     * handler refuses to save while it is null.
     */
    String selectedType = null;

    /**
     * Each case gives the chosen position the active drawables and white text, and gives the other
     * three their inactive drawables and their own colour, so exactly one type looks selected. An
     * index outside 0 to 3 matches no case and changes nothing, including selectedType.
     */
    private void selectType(int index) {
        switch (index) {
            case 0:
                ((FrameLayout) findViewById(typeButtonIds[0])).setBackground(getResources().getDrawable(R.drawable.bg_a_active));
                ((FrameLayout) findViewById(circleIds[0])).setBackground(getResources().getDrawable(R.drawable.circel_a_active));
                ((ImageView) findViewById(circleFillIds[0])).setImageDrawable(getResources().getDrawable(R.drawable.a_active));
                ((TextView) findViewById(typeTextIds[0])).setTextColor(getResources().getColor(R.color.white));

                ((FrameLayout) findViewById(typeButtonIds[1])).setBackground(getResources().getDrawable(R.drawable.bg_b_deactive));
                ((FrameLayout) findViewById(circleIds[1])).setBackground(getResources().getDrawable(R.drawable.circel_b_dactive));
                ((ImageView) findViewById(circleFillIds[1])).setImageDrawable(getResources().getDrawable(R.drawable.b_deactive));
                ((TextView) findViewById(typeTextIds[1])).setTextColor(getResources().getColor(R.color.b_work));

                ((FrameLayout) findViewById(typeButtonIds[2])).setBackground(getResources().getDrawable(R.drawable.bg_c_deactive));
                ((FrameLayout) findViewById(circleIds[2])).setBackground(getResources().getDrawable(R.drawable.circel_c_dactive));
                ((ImageView) findViewById(circleFillIds[2])).setImageDrawable(getResources().getDrawable(R.drawable.c_deactive));
                ((TextView) findViewById(typeTextIds[2])).setTextColor(getResources().getColor(R.color.c_work));

                ((FrameLayout) findViewById(typeButtonIds[3])).setBackground(getResources().getDrawable(R.drawable.bg_d_deactive));
                ((FrameLayout) findViewById(circleIds[3])).setBackground(getResources().getDrawable(R.drawable.circel_d_dactive));
                ((ImageView) findViewById(circleFillIds[3])).setImageDrawable(getResources().getDrawable(R.drawable.d_deactive));
                ((TextView) findViewById(typeTextIds[3])).setTextColor(getResources().getColor(R.color.d_work));
                selectedType="A";
                break;

            case 1:
                ((FrameLayout) findViewById(typeButtonIds[0])).setBackground(getResources().getDrawable(R.drawable.bg_a_deactive));
                ((FrameLayout) findViewById(circleIds[0])).setBackground(getResources().getDrawable(R.drawable.circel_a_dactive));
                ((ImageView) findViewById(circleFillIds[0])).setImageDrawable(getResources().getDrawable(R.drawable.a_deactive));
                ((TextView) findViewById(typeTextIds[0])).setTextColor(getResources().getColor(R.color.a_work));

                ((FrameLayout) findViewById(typeButtonIds[1])).setBackground(getResources().getDrawable(R.drawable.bg_b_active));
                ((FrameLayout) findViewById(circleIds[1])).setBackground(getResources().getDrawable(R.drawable.circel_b_active));
                ((ImageView) findViewById(circleFillIds[1])).setImageDrawable(getResources().getDrawable(R.drawable.b_active));
                ((TextView) findViewById(typeTextIds[1])).setTextColor(getResources().getColor(R.color.white));

                ((FrameLayout) findViewById(typeButtonIds[2])).setBackground(getResources().getDrawable(R.drawable.bg_c_deactive));
                ((FrameLayout) findViewById(circleIds[2])).setBackground(getResources().getDrawable(R.drawable.circel_c_dactive));
                ((ImageView) findViewById(circleFillIds[2])).setImageDrawable(getResources().getDrawable(R.drawable.c_deactive));
                ((TextView) findViewById(typeTextIds[2])).setTextColor(getResources().getColor(R.color.c_work));

                ((FrameLayout) findViewById(typeButtonIds[3])).setBackground(getResources().getDrawable(R.drawable.bg_d_deactive));
                ((FrameLayout) findViewById(circleIds[3])).setBackground(getResources().getDrawable(R.drawable.circel_d_dactive));
                ((ImageView) findViewById(circleFillIds[3])).setImageDrawable(getResources().getDrawable(R.drawable.d_deactive));
                ((TextView) findViewById(typeTextIds[3])).setTextColor(getResources().getColor(R.color.d_work));
                selectedType="B";
                break;

            case 2:
                ((FrameLayout) findViewById(typeButtonIds[0])).setBackground(getResources().getDrawable(R.drawable.bg_a_deactive));
                ((FrameLayout) findViewById(circleIds[0])).setBackground(getResources().getDrawable(R.drawable.circel_a_dactive));
                ((ImageView) findViewById(circleFillIds[0])).setImageDrawable(getResources().getDrawable(R.drawable.a_deactive));
                ((TextView) findViewById(typeTextIds[0])).setTextColor(getResources().getColor(R.color.a_work));

                ((FrameLayout) findViewById(typeButtonIds[1])).setBackground(getResources().getDrawable(R.drawable.bg_b_deactive));
                ((FrameLayout) findViewById(circleIds[1])).setBackground(getResources().getDrawable(R.drawable.circel_b_dactive));
                ((ImageView) findViewById(circleFillIds[1])).setImageDrawable(getResources().getDrawable(R.drawable.b_deactive));
                ((TextView) findViewById(typeTextIds[1])).setTextColor(getResources().getColor(R.color.b_work));

                ((FrameLayout) findViewById(typeButtonIds[2])).setBackground(getResources().getDrawable(R.drawable.bg_c_active));
                ((FrameLayout) findViewById(circleIds[2])).setBackground(getResources().getDrawable(R.drawable.circel_c_active));
                ((ImageView) findViewById(circleFillIds[2])).setImageDrawable(getResources().getDrawable(R.drawable.c_active));
                ((TextView) findViewById(typeTextIds[2])).setTextColor(getResources().getColor(R.color.white));

                ((FrameLayout) findViewById(typeButtonIds[3])).setBackground(getResources().getDrawable(R.drawable.bg_d_deactive));
                ((FrameLayout) findViewById(circleIds[3])).setBackground(getResources().getDrawable(R.drawable.circel_d_dactive));
                ((ImageView) findViewById(circleFillIds[3])).setImageDrawable(getResources().getDrawable(R.drawable.d_deactive));
                ((TextView) findViewById(typeTextIds[3])).setTextColor(getResources().getColor(R.color.d_work));
                selectedType="C";
                break;

            case 3:
                ((FrameLayout) findViewById(typeButtonIds[0])).setBackground(getResources().getDrawable(R.drawable.bg_a_deactive));
                ((FrameLayout) findViewById(circleIds[0])).setBackground(getResources().getDrawable(R.drawable.circel_a_dactive));
                ((ImageView) findViewById(circleFillIds[0])).setImageDrawable(getResources().getDrawable(R.drawable.a_deactive));
                ((TextView) findViewById(typeTextIds[0])).setTextColor(getResources().getColor(R.color.a_work));

                ((FrameLayout) findViewById(typeButtonIds[1])).setBackground(getResources().getDrawable(R.drawable.bg_b_deactive));
                ((FrameLayout) findViewById(circleIds[1])).setBackground(getResources().getDrawable(R.drawable.circel_b_dactive));
                ((ImageView) findViewById(circleFillIds[1])).setImageDrawable(getResources().getDrawable(R.drawable.b_deactive));
                ((TextView) findViewById(typeTextIds[1])).setTextColor(getResources().getColor(R.color.b_work));

                ((FrameLayout) findViewById(typeButtonIds[2])).setBackground(getResources().getDrawable(R.drawable.bg_c_deactive));
                ((FrameLayout) findViewById(circleIds[2])).setBackground(getResources().getDrawable(R.drawable.circel_c_dactive));
                ((ImageView) findViewById(circleFillIds[2])).setImageDrawable(getResources().getDrawable(R.drawable.c_deactive));
                ((TextView) findViewById(typeTextIds[2])).setTextColor(getResources().getColor(R.color.c_work));

                ((FrameLayout) findViewById(typeButtonIds[3])).setBackground(getResources().getDrawable(R.drawable.bg_d_active));
                ((FrameLayout) findViewById(circleIds[3])).setBackground(getResources().getDrawable(R.drawable.circel_d_active));
                ((ImageView) findViewById(circleFillIds[3])).setImageDrawable(getResources().getDrawable(R.drawable.d_active));
                ((TextView) findViewById(typeTextIds[3])).setTextColor(getResources().getColor(R.color.white));
                selectedType="D";
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_do_page);
        // Window.setStatusBarColor exists only from API 21, so older devices keep the theme's
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.work_color));
        }

        // The store and newItem must exist before the save listener below can use them.
        store = new DoListStore(this);
        newItem = new TodoItem();
        backButton = findViewById(R.id.img_back);
        descriptionInput = findViewById(R.id.edt_desc);
        saveButton = findViewById(R.id.btn_save);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The loop variable is copied into a local that is never reassigned, so each anonymous
        // listener captures its own fixed index; for example, the third button always calls
        // selectType(2).
        for (int i = 0; i < typeButtonIds.length; i++) {
            int index = i;
            findViewById(typeButtonIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectType(index);
                }
            });
        }

        // Create mode is the absence of an "id" extra. getExtras() is dereferenced without a check
        // here, so this screen must be started with extras.
        if (getIntent().getExtras().getString("id")==null){
            // "datetask" is split on "-" into three integer parts, taken in order at positions 0,
            // 1 and 2, and passed to DateConverter.toJalaliString with "/" as the separator. Only
            // the title uses this converted text.
            String taskDate = DateConverter.toJalaliString(
                    Integer.parseInt(getIntent().getExtras().getString("datetask").split("-")[0]),
                    Integer.parseInt(getIntent().getExtras().getString("datetask").split("-")[1]),
                    Integer.parseInt(getIntent().getExtras().getString("datetask").split("-")[2]),
                    "/");

            // Default label, replaced below only when "dayweek" equals 5 or 4.
            String dayTitle = "روز";
            if (getIntent().getExtras().getInt("dayweek") == 5) {
                dayTitle = "امروز";
            }
            // The two checks test different values, so at most one replacement applies.
            if (getIntent().getExtras().getInt("dayweek") == 4) {
                dayTitle = "فردا";
            }

            ((TextView) findViewById(R.id.txt_title_page)).setText("ثبت کار در " + dayTitle + " " + getIntent().getExtras().getString("dayweektask")+" "+taskDate);
            // The raw dash-separated string is stored, not the converted one, so saved dates keep
            // the same format that the edit branch later splits.
            newItem.date = getIntent().getExtras().getString("datetask");
            // New items always start not done.
            newItem.done = false;

        }else {
            ((TextView) findViewById(R.id.title_page)).setText("ویرایش");
            // Edit mode: the item is looked up by the id string from the intent.
            editingItem = store.getItem(getIntent().getExtras().getString("id"));
            descriptionInput.setText(editingItem.title);
            // Set directly as well as through the switch, so a stored type outside A to D is still
            // kept on save even though no button lights up.
            selectedType = editingItem.type;

            // No default case: an unrecognised letter leaves the buttons as the layout draws them.
            switch (editingItem.type) {
                case "A":
                    selectType(0);
                    break;

                case "B":
                    selectType(1);
                    break;

                case "C":
                    selectType(2);
                    break;

                case "D":
                    selectType(3);
                    break;
            }
            // The stored date goes through the same split-and-convert steps as in create mode, so
            // it must also have three dash-separated integer parts.
            String date = DateConverter.toJalaliString(
                    Integer.parseInt(editingItem.date.split("-")[0]),
                    Integer.parseInt(editingItem.date.split("-")[1]),
                    Integer.parseInt(editingItem.date.split("-")[2]),
                    "/");

            ((TextView) findViewById(R.id.txt_title_page)).setText("ویرایش کار در روز  "+date);
        }

      // One handler covers both modes; which store call it makes depends on the same "id" extra
      // that onCreate checked.
      saveButton.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
              // The text length counts spaces, so a title of only spaces passes this check.
              if (descriptionInput.getText().length() > 0 && selectedType!=null)
              {
                  description = descriptionInput.getText().toString();

                  // The same newItem instance serves as the record for both insert and update.
                  newItem.title = description;
                  newItem.type = selectedType;
                  // This condition repeats the "id" test from onCreate, so the mode chosen here
                  // agrees with the one shown on screen.
                  if (getIntent().getExtras()==null|| getIntent().getExtras().getString("id")==null){

                      // A result of -1 or lower is treated as failure. A toast is shown, but the
                      // screen still closes below.
                      if (store.insertItem(newItem) <= -1)
                          Toast.makeText(add_do_page.this, "خطا", Toast.LENGTH_SHORT).show();
                  }else {
                      // Updates the row for the intent's id using the fields now held in newItem.
                      if (store.updateItem(getIntent().getExtras().getString("id"),newItem) <= -1)
                          Toast.makeText(add_do_page.this, "خطا", Toast.LENGTH_SHORT).show();

                  }


                  // Runs after either store call whatever its result, returning to the previous
                  // screen.
                  onBackPressed();
              }else {
                  // When both the title and the type are missing, only the missing-title message
                  // is shown.
                  if (descriptionInput.getText().length()==0)
                      Toast.makeText(add_do_page.this,"عنوان را وارد کنید", Toast.LENGTH_SHORT).show();
                  else
                  Toast.makeText(add_do_page.this,"اولویت کار را انتخاب کنید", Toast.LENGTH_SHORT).show();

              }

          }
      });
    }
}
