/*
 * Shows a dialog-style reminder screen for one cheque, loaded from ChequeDatabase by the "id_db"
 * extra. The screen wakes the device, shows above the lock screen and cancels the notification
 * posted under id 110. It then fills in the cheque's kind, the days left until its due date, the
 * amount, the holder, the due date in Jalali form and the bank. Its buttons close the screen, open
 * the cheque in MainActivity, or dial the linked person's mobile number.
 */
package com.norsavan.book.accounting.cheque.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.accounting.cheque.MainActivity;
import com.norsavan.book.accounting.cheque.database.ChequeDatabase;
import com.norsavan.book.accounting.cheque.model.Cheque;
import com.norsavan.book.accounting.people.adapter.PersonItem;
import com.norsavan.book.accounting.people.database.PeopleDbHelper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class viewalarm extends androidx.appcompat.app.AppCompatActivity {
    ChequeDatabase database;
    Button showButton;
    Button callButton;
    TextView typeText;
    TextView dayText;
    TextView priceText;
    TextView nameText;
    TextView dateText;
    TextView bankTitleText;

    Button closeButton;
    Cheque cheque;
    ImageView bankIcon;
    ImageView typeIcon;


    /**
     * Must run after setContentView, because findViewById returns null until the layout is
     * inflated.
     */
    private void bindViews(){
        typeText    =findViewById(R.id.type_check);
        dayText     =findViewById(R.id.num_day);
        priceText   =findViewById(R.id.price_check);
        nameText    =findViewById(R.id.namefamily);
        dateText    =findViewById(R.id.date_check);
        bankTitleText=findViewById(R.id.bank_title);


        showButton  =findViewById(R.id.show_check);
        callButton  =findViewById(R.id.call_check);
        closeButton =findViewById(R.id.close);

        bankIcon    =findViewById(R.id.bank_ico);
        typeIcon    =findViewById(R.id.type_check_img);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, which is why this comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // On API 26 the platform rejects a fixed orientation for translucent activities, and this
        // window's background is set to transparent just above.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }

        setContentView(R.layout.activity_viewalarm3);
        // Touches outside the dialog window do not dismiss it; only the close button or another
        // action does.
        setFinishOnTouchOutside(false);

        G.initActivity(this);
        bindViews();

        database=new ChequeDatabase(this);
        Bundle extras = getIntent().getExtras();
        // The extras must be present and must hold an id that getCheque can resolve, because every
        // field of cheque is read below without a null check.
        cheque=database.getCheque(extras.getString("id_db"));

        // These flags turn the screen on and show this window over the keyguard so the reminder is
        // visible on a locked device.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        final NotificationManager mNotifyMgr = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        mNotifyMgr.cancel(110);



        // Drop the wake-up flags again after five minutes.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }, 300000);


        // Kind 0 is labelled and iconed as a received cheque, and any other value as a paid
        // cheque.
        if (cheque.kind == 0) {
            typeText.setText("چک دریافتی");
            typeIcon.setImageResource(R.drawable.give_green);
        } else {
            typeText.setText("چک پرداختی");
            typeIcon.setImageResource(R.drawable.pay_red);
        }


        // A dueDate of "0" means no date. Otherwise it is "year-month-day" with a 1-based month,
        // which is why one is subtracted for Calendar.MONTH.
        if (!cheque.dueDate.equals("0")) {

            Calendar futureDate = Calendar.getInstance();
            futureDate.set(Calendar.YEAR, Integer.parseInt(cheque.dueDate.split("-")[0]));
            futureDate.set(Calendar.MONTH, Integer.parseInt(cheque.dueDate.split("-")[1]) - 1);
            futureDate.set(Calendar.DAY_OF_MONTH, Integer.parseInt(cheque.dueDate.split("-")[2]));
            futureDate.set(Calendar.HOUR_OF_DAY, 0);
            futureDate.set(Calendar.MINUTE, 0);
            futureDate.set(Calendar.SECOND, 0);
            futureDate.set(Calendar.MILLISECOND, 0);

            Calendar Now = Calendar.getInstance();

            // currentDate is today at midnight, so the difference below is measured between two
            // midnights.
            Calendar currentDate = Calendar.getInstance();
            currentDate.set(Calendar.MONTH,Now.get(Calendar.MONTH));
            currentDate.set(Calendar.HOUR_OF_DAY, 0);
            currentDate.set(Calendar.MINUTE, 0);
            currentDate.set(Calendar.SECOND, 0);
            currentDate.set(Calendar.MILLISECOND, 0);

            // A due date three days ahead gives 259,200,000 ms, which toDays turns into 3, shown
            // as "3 days left".
            Long difference = futureDate.getTimeInMillis() - currentDate.getTimeInMillis();

            if (difference > 0) {

                long difflong = difference;

                long day = TimeUnit.MILLISECONDS.toDays(difflong);
                long hour = TimeUnit.MILLISECONDS.toHours(difflong) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(difflong));
                long minute = TimeUnit.MILLISECONDS.toMinutes(difflong) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(difflong));
                long seconds = TimeUnit.MILLISECONDS.toSeconds(difflong) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(difflong));
                long millis = TimeUnit.MILLISECONDS.toMillis(difflong) - TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(difflong));


                // Only a full day or more is shown. For a date due today or already past, dayText
                // keeps whatever the layout set.
                if(day>0){
                    dayText.setText(day+" روز دیگر");
                }
            }
        }



        priceText.setText(G.formatNumber(cheque.amount));

        nameText.setText(cheque.holderName);


        // The Gregorian year, month and day from dueDate are converted to a Jalali date string
        // joined by "/".
        String dateStringjalali= com.norsavan.book.util.DateConverter.toJalaliString(
                Integer.parseInt(cheque.dueDate.split("-")[0])
                , Integer.parseInt(cheque.dueDate.split("-")[1])
                , Integer.parseInt(cheque.dueDate.split("-")[2])
                , "/");

        dateText.setText(dateStringjalali);

        // bankIndex is stored 1-based, so 1 selects the first entry of bankNames and of bankIcons.
        bankTitleText.setText(G.bankNames[cheque.bankIndex-1]);
        bankIcon.setImageResource(G.bankIcons[cheque.bankIndex-1]);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MainActivity receives the cheque id as a string together with show set to "1",
                // and then this screen finishes.
                startActivity(new Intent(viewalarm.this, MainActivity.class).putExtra("id",String.valueOf(cheque.chequeId)).putExtra("show","1"));

                finish();
            }
        });

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The person is looked up by personId turned into a string, and their mobile
                // number is placed in a tel: URI.
                PeopleDbHelper peopleDb=new PeopleDbHelper(viewalarm.this);

                PersonItem personItem=peopleDb.getPerson(""+cheque.personId);

                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);

                callIntent.setData(Uri.parse("tel:" + personItem.mobile));
                startActivity(callIntent);
            }
        });
    }
}
