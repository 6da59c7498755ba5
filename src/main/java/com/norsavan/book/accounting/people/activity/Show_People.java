/*
 * Shows one stored person read-only: name, formatted mobile, avatar, and account cards built by
 * CardCopyAdapter, which also receives the person's name and mobile. The "id" extra is required,
 * and if no matching person is found the screen closes at once. Edit passes the id to Add_People
 * and closes this screen, and delete removes the person after a confirmation. The call and SMS
 * buttons open the system dialer and messaging apps with the stored mobile.
 */
package com.norsavan.book.accounting.people.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.DialogHelper;
import com.norsavan.book.R;
import com.norsavan.book.accounting.people.adapter.CardCopyAdapter;
import com.norsavan.book.accounting.people.adapter.PersonItem;
import com.norsavan.book.accounting.people.database.PeopleDbHelper;

import de.hdodenhof.circleimageview.CircleImageView;

public class Show_People extends AppCompatActivity {

    TextView nameText;
    TextView mobileText;
    TextView callText;
    TextView smsText;
    Button editButton;
    Button deleteButton;
    FrameLayout detailFrame;
    RecyclerView recycler;
    PeopleDbHelper peopleDb;
    Context context;
    CircleImageView avatarImage;
    String peopleId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show__people);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.orange));
        }

        context = this;
        // getExtras() must be non-null; unlike Add_People, this screen has no create mode.
        peopleId = getIntent().getExtras().getString("id");
        peopleDb = new PeopleDbHelper(context);

        recycler = findViewById(R.id.bank_recycle);
        avatarImage = findViewById(R.id.avatar_info_user);
        nameText = findViewById(R.id.namefamily);
        mobileText = findViewById(R.id.mobile);
        detailFrame = findViewById(R.id.frm_1);

        final PersonItem people = peopleDb.getPerson(peopleId);
        // A null result closes the screen before any view is filled.
        if (people == null) {
            finish();
            return;
        }

        nameText.setText(people.fullName);
        // The loop inserts " - " after the 4th and 7th digits and reads the length as it grows.
        // For example, "09121234567" gets its first insert at index 4, which adds three
        // characters, so index 10 falls after "123" and the result is "0912 - 123 - 4567". Numbers
        // of 4 characters or fewer are left unchanged.
        StringBuilder persianNumber = new StringBuilder(people.mobile);

        for (int i = 0; i < persianNumber.length(); i++) {

            if (i == 4) {
                persianNumber.insert(i, " - ");
            }
            if (i == 10) {
                persianNumber.insert(i, " - ");
            }
        }

        // With no mobile stored, the detail frame is hidden.
        if (people.mobile.equals("")) {
            detailFrame.setVisibility(View.GONE);
        }

        mobileText.setText(persianNumber);


        // The avatar is read from the same place Add_People writes it: a file name under
        // dataDir/databases.
        if (!people.photoPath.equals("")) {
            Bitmap myBitmap = BitmapFactory.decodeFile(context.getApplicationInfo().dataDir + "/databases/" + people.photoPath);
            avatarImage.setImageBitmap(myBitmap);

        }

        recycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recycler.setAdapter(new CardCopyAdapter(this, peopleDb.getAccounts("" + peopleId),
                people.fullName, people.mobile));

        editButton = findViewById(R.id.edit_people);

        // Add_People receives the id as a string extra and parses it; finishing here means this
        // screen is not left behind the editor.
        editButton.setOnClickListener(view -> {
            startActivity(new Intent(Show_People.this, Add_People.class)
                    .putExtra("id", peopleId));
            finish();
        });

        deleteButton = findViewById(R.id.delete_people);

        deleteButton.setOnClickListener(view -> {


            DialogHelper dialogHelper = new DialogHelper(Show_People.this);

            dialogHelper.showDeleteDialog("آیا میخواهید طرف حساب را حذف کنید؟",
                    4,
                    view1 -> {
                        //حذف
                        if (peopleDb.deletePerson("" + people.personId))
                            finish();
                        else
                            Toast.makeText(Show_People.this, "خطای در حذف رخ داد", Toast.LENGTH_SHORT).show();
                        // The confirmation dialog is dismissed whether or not the delete
                        // succeeded; on success the screen also closes.
                        dialogHelper.dismissDialog();
                    },
                    view1 -> dialogHelper.dismissDialog(),
                    "حذف");


        });

        callText = findViewById(R.id.call_btn);
        callText.setOnClickListener(view -> {
            // ACTION_DIAL only fills in the number in the dialer; the user still places the call.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + people.mobile));
            startActivity(intent);
        });

        smsText = findViewById(R.id.sms_btn);
        smsText.setOnClickListener(view -> {
            // SENDTO with an smsto: URI goes to messaging apps, with the mobile as the recipient.
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO); // it's not ACTION_SEND
            sendIntent.setData(Uri.parse("smsto:" + people.mobile));
            startActivity(sendIntent);
        });


        findViewById(R.id.img_back).setOnClickListener(view -> {
            finish();
        });

    }


}
