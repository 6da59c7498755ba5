/*
 * Creates or edits one person record, with a name, a mobile number, an optional cropped avatar and
 * a list of bank accounts, all stored through PeopleDbHelper. An "id" extra switches the screen to
 * editing that person; without it peopleId stays 0, and accounts added here are stored under
 * person id 0. Account dialogs, bank selection and card deletion report back to this activity
 * through EventBus events, which arrive only between onStart and onStop. The avatar goes from the
 * image picker through the cropper and a compressor into the app's databases directory, and only
 * its file name is kept.
 */
package com.norsavan.book.accounting.people.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.features.ReturnMode;
import com.esafirm.imagepicker.model.Image;
import com.norsavan.book.DialogHelper;
import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.accounting.people.adapter.AccountCard;
import com.norsavan.book.accounting.people.adapter.AccountCardAdapter;
import com.norsavan.book.accounting.people.adapter.BankListAdapter;
import com.norsavan.book.accounting.people.adapter.BankSelectedEvent;
import com.norsavan.book.accounting.people.adapter.DeleteAccountEvent;
import com.norsavan.book.accounting.people.adapter.OpenAccountEvent;
import com.norsavan.book.accounting.people.adapter.PersonItem;
import com.norsavan.book.accounting.people.database.PeopleDbHelper;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Add_People extends AppCompatActivity {

    Button newBankButton;
    Button insertBankButton;
    EditText titleEdit;
    EditText mobileEdit;
    RecyclerView bankRecycler;
    Context context;
    PeopleDbHelper peopleDb;
    /**
     * File name of the avatar inside dataDir/databases, not a full path; empty means no photo, and
     * the value is written to the person's photoPath on save.
     */
    String avatarFileName = "";
    private FrameLayout avatarChangeFrame;
    /**
     * Bank chosen for the open account dialog; 0 means none chosen, and the save check relies on
     * that. The field is shared by every account dialog and is reset to 0 when an account dialog
     * opens and after a successful save.
     */
    Integer bankId = 0;
    /**
     * Id of the person being edited, or 0 for a new unsaved person; it is also the person id given
     * to new accounts, so a new person's accounts are stored under 0.
     */
    Integer peopleId = 0;
    /**
     * Accounts inserted minus accounts deleted while peopleId is 0; onBackPressed offers to remove
     * those accounts when the count is positive.
     */
    Integer bankCount = 0;
    CircleImageView avatarImage;
    /**
     * The account dialog built most recently; the BankSelectedEvent handler writes the chosen bank
     * name into this dialog.
     */
    Dialog bankDialog = null;
    /**
     * The bank list dialog built most recently; it stays null until showBankList runs for the
     * first time.
     */
    Dialog bankListDialog = null;


    /**
     * انتخاب بانک عضو از لیست
     *
     * @param event :انتخاب بانک عضو از لیست
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BankSelectedEvent event) {
        // Selection events that arrive before any bank list has been shown are ignored.
        if (bankListDialog != null) {
            bankListDialog.dismiss();
            TextView bankEditText = bankDialog.findViewById(R.id.edit_bankid);
            bankEditText.setText(event.getBankName());
            // The chosen index becomes the bankIndex that the account dialog's OK button saves.
            bankId = event.getBankIndex();
        }
    }

    /**
     * باز کردن پنجره اطلاعات حساب طرف حساب
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OpenAccountEvent event) {
        // Opens the account dialog in edit mode for the tapped card, tied to the current person (0
        // for an unsaved one).
        showBankDialog(event.getAccountId(), peopleId);
    }

    /**
     * حذف یک  حساب از طرف حساب
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeleteAccountEvent event) {

        DialogHelper dialogHelper = new DialogHelper(Add_People.this);

        dialogHelper.showDeleteDialog("آیا میخواهید حساب را حذف کنید؟",
                4,
                view -> {
                    // On success the card list is rebuilt from the database instead of being
                    // changed in place.
                    if (peopleDb.deleteAccount(event.getAccountId())) {
                        bankRecycler.setAdapter(new AccountCardAdapter(Add_People.this,
                                peopleDb.getAccounts("" + peopleId)));

                        // Only accounts of an unsaved person are counted, matching the increment
                        // in showBankDialog.
                        if (peopleId == 0) {
                            bankCount--;
                        }
                    } else
                        Toast.makeText(Add_People.this, "خطای در حذف رخ داد", Toast.LENGTH_SHORT).show();
                    dialogHelper.dismissDialog();
                },
                view -> dialogHelper.dismissDialog(),
                "حذف");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means the @Subscribe handlers run only
        // while the activity is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * افزودن یک موجودیت به طرف حساب
     */
    public void showBankDialog(String accountId, Integer personId) {
        // Clears any bank chosen in an earlier dialog, so it does not carry over; in edit mode the
        // stored bank replaces it below.
        bankId = 0;
        bankDialog = new Dialog(context);
        bankDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        bankDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        bankDialog.setCancelable(true);
        bankDialog.setCanceledOnTouchOutside(true);
        bankDialog.setContentView(R.layout.activity_add__bank);

        LinearLayout rootLayout = bankDialog.findViewById(R.id.rootLayout);
        Button okButton = bankDialog.findViewById(R.id.ok_btn);
        TextView selectBank = bankDialog.findViewById(R.id.edit_bankid);
        EditText cardNumber = bankDialog.findViewById(R.id.edit_numcard);
        EditText accountNumber = bankDialog.findViewById(R.id.edit_numhesab);
        EditText shebaNumber = bankDialog.findViewById(R.id.edit_numsheba);
        TextView errorView = bankDialog.findViewById(R.id.rel_sec4);


        Animation animation = AnimationUtils.loadAnimation(context, R.anim.zoomin);
        animation.setDuration(200);
        rootLayout.startAnimation(animation);

        // ریسایز کردن کارت
        G.scaleWidth(rootLayout, 1.1764705882F, true);

        // نمایش فهرست بانکها
        selectBank.setOnClickListener((View v) -> {
            showBankList("0");//بانکها
        });

        // The id "0" means a new account; any other id loads the stored card and fills in every
        // field.
        if (!accountId.equals("0")) {

            AccountCard accountCard = peopleDb.getAccount(accountId);
            cardNumber.setText(accountCard.cardNumber);
            accountNumber.setText(accountCard.accountNumber);
            shebaNumber.setText(accountCard.shebaNumber);
            // bankIndex starts at 1 while G.bankNames starts at 0, so bank 1 shows bankNames[0].
            selectBank.setText(G.bankNames[accountCard.bankIndex - 1]);
            bankId = accountCard.bankIndex;
        }

        // Checks run in this order: a bank must be chosen, then at least one of card, account or
        // sheba number must be filled, then the card length is checked.
        okButton.setOnClickListener(view -> {
            AccountCard account = new AccountCard();

            account.bankIndex = bankId;
            account.personId = personId;
            account.cardNumber = cardNumber.getText() + "";
            account.accountNumber = accountNumber.getText() + "";
            account.shebaNumber = shebaNumber.getText() + "";

            if (account.bankIndex == 0) {
                errorView.setText("لطفا بانک طرف حساب را انتخاب نمایید.");
                errorView.setVisibility(View.VISIBLE);
            } else {
                errorView.setVisibility(View.GONE);
                // Example: a bank chosen, card "1234" and the other two empty gives the 16-digit
                // card error; an empty card with only a sheba number passes.
                if (account.cardNumber.length() > 0 || account.accountNumber.length() > 0 || account.shebaNumber.length() > 0) {
                    // An empty card number is allowed; only a non-empty card number shorter than
                    // 16 characters is rejected.
                    if (account.cardNumber.length() > 0 && account.cardNumber.length() < 16) {
                        //CardNumber Len must be 16
                        errorView.setText("شماره کارت 16 رقمی وارد نمایید.");
                        errorView.setVisibility(View.VISIBLE);
                        return;
                    }
                    errorView.setVisibility(View.GONE);

                    Log.i("people_log", cardNumber.getText() + "     " + shebaNumber);

                    //بصورت سوئیچ عمل میکنیم
                    if (accountId.equals("0")) {
                        Log.i("people_log", account.bankIndex + "     " + account.cardNumber);
                        // insertAccount and updateAccount report failure as 0. On success the list
                        // is refreshed, bankId is cleared and the dialog closes; on failure the
                        // code falls through to the error toast below.
                        if (peopleDb.insertAccount(account) != 0) {
                            Toast.makeText(context, "با موفقیت انجام شد", Toast.LENGTH_SHORT).show();
                            bankRecycler.setAdapter(new AccountCardAdapter(Add_People.this,
                                    peopleDb.getAccounts("" + personId)));
                            // Counts accounts added to an unsaved person, so that onBackPressed
                            // can offer to remove them.
                            if (personId == 0)
                                bankCount++;
                            bankId = 0;
                            bankDialog.dismiss();
                            return;
                        }
                    } else {
                        if (peopleDb.updateAccount(accountId, account) != 0) {
                            Toast.makeText(context, "با موفقیت انجام شد", Toast.LENGTH_SHORT).show();
                            bankRecycler.setAdapter(new AccountCardAdapter(Add_People.this,
                                    peopleDb.getAccounts("" + personId)));
                            bankId = 0;
                            bankDialog.dismiss();
                            return;
                        }
                    }

                    // Reached only when the insert or update returned 0; the dialog stays open
                    // with the entered values.
                    Toast.makeText(context, "خطائی رخ داد", Toast.LENGTH_SHORT).show();
                } else {
                    errorView.setText("باید حداقل یکی از موارد بالا را وارد نمایید.");
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        });

        bankDialog.show();
    }

    /**
     * فهرست بانکهای کشور
     */
    public void showBankList(String packetExtra) {
        // A new list dialog is built on each call and stored in the field that the
        // BankSelectedEvent handler dismisses.
        bankListDialog = new Dialog(context);
        bankListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        bankListDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        bankListDialog.setCancelable(true);
        bankListDialog.setCanceledOnTouchOutside(true);
        bankListDialog.setContentView(R.layout.popup_bank_list);

        LinearLayout rootLayoutLinear = bankListDialog.findViewById(R.id.rootLayout);

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.zoomin);
        animation.setDuration(200);
        rootLayoutLinear.startAnimation(animation);

        G.scaleWidth(rootLayoutLinear, 1.1764705882F, true);

        RecyclerView bankRecycler = bankListDialog.findViewById(R.id.recycel_bank);
        bankRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        // This method does not close the list; the BankSelectedEvent handler closes it.
        bankRecycler.setAdapter(new BankListAdapter(context, G.bankIds));
        bankListDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 is the image picker started from the avatar frame. The first picked image
        // goes to the cropper with a fixed 1:1 ratio, and the cropped result comes back through
        // the 203 branch below.
        if (requestCode == 0 && resultCode == RESULT_OK) {

            List<Image> images = ImagePicker.getImages(data);
            if (images != null && !images.isEmpty()) {
                /// Result Start Crop Library
                CropImage.ActivityBuilder imgBuild = CropImage.activity(Uri.fromFile(new File(images.get(0).getPath())));
                imgBuild.setGuidelines(CropImageView.Guidelines.ON);
                imgBuild.setAspectRatio(1, 1);
                imgBuild.setFixAspectRatio(true);
                imgBuild.start(Add_People.this);
            }
        }

        if (resultCode == AppCompatActivity.RESULT_OK) {

            if (requestCode == 204) {

            } else if (requestCode == 203) {
                // handle result of CropImageActivity
                CropImageView.CropResult resultCrop = CropImage.getActivityResult(data);
                File actualImage = new File(resultCrop.getUri().getPath());
                try {
                    // فشرده سازی  عکس
                    Compressor imgCompress = new Compressor(this);
                    imgCompress.setQuality(60);
                    imgCompress.setCompressFormat(Bitmap.CompressFormat.JPEG);
                    // The compressed copy is written as JPEG at quality 60 into
                    // dataDir/databases/, the same directory that onCreate and Show_People load
                    // avatars from.
                    imgCompress.setDestinationDirectoryPath(this.getApplicationInfo().dataDir + "/databases/");
                    File compressedImageFile = imgCompress.compressToFile(actualImage);
                    // Only the name is kept; the directory is rebuilt from dataDir each time the
                    // avatar is loaded.
                    avatarFileName = compressedImageFile.getName();
                    avatarImage.setImageBitmap(BitmapFactory.decodeFile(this.getApplicationInfo().dataDir + "/databases/" + compressedImageFile.getName()));

                } catch (IOException e) {
                    // If compression fails, the previous avatar and avatarFileName stay as they
                    // were.
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add__people);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.orange));
        }

        context = this;
        newBankButton = findViewById(R.id.new_bank);
        insertBankButton = findViewById(R.id.insert_bank);
        peopleDb = new PeopleDbHelper(context);
        bankRecycler = findViewById(R.id.bank_recycle);
        avatarChangeFrame = findViewById(R.id.btn_change_avatar);
        avatarImage = findViewById(R.id.avatar_info_user);
        titleEdit = findViewById(R.id.edit_title);
        mobileEdit = findViewById(R.id.edit_mobile);

        // Extras mean edit mode. The "id" string is parsed to an Integer, so an id that is not
        // numeric throws NumberFormatException.
        if (getIntent().getExtras() != null) {
            peopleId = Integer.valueOf(getIntent().getExtras().getString("id"));
            PersonItem personItem = peopleDb.getPerson("" + peopleId);
            titleEdit.setText(personItem.fullName);
            mobileEdit.setText(personItem.mobile);

            // An empty photoPath means no avatar, so the layout's default image is kept.
            if (!personItem.photoPath.equals("")) {
                Bitmap myBitmap = BitmapFactory.decodeFile(context.getApplicationInfo().dataDir + "/databases/" + personItem.photoPath);
                avatarImage.setImageBitmap(myBitmap);
                avatarFileName = personItem.photoPath;
            }

        }

        bankRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // For a new person peopleId is 0, so this lists the accounts already stored under person
        // id 0.
        bankRecycler.setAdapter(new AccountCardAdapter(this, peopleDb.getAccounts("" + peopleId)));


        // Passing "0" opens the account dialog in create mode.
        newBankButton.setOnClickListener(view -> showBankDialog("0", peopleId));
        avatarChangeFrame.setOnClickListener(view -> {
            ImagePicker avtr = ImagePicker.create(this);
            avtr.single();
            avtr.returnMode(ReturnMode.ALL);
            avtr.folderMode(true);
            avtr.toolbarFolderTitle("folder");
            avtr.toolbarImageTitle("Tap to select");
            // onActivityResult starts cropping when it sees request code 0.
            this.startActivityForResult(avtr.getIntent(this), 0);
        });
        insertBankButton.setOnClickListener(view -> {
            PersonItem people = new PersonItem();
            people.photoPath = avatarFileName;
            people.fullName = titleEdit.getText() + "";
            people.mobile = mobileEdit.getText() + "";

            // An empty mobile is accepted. A non-empty mobile needs at least 11 characters and
            // must start with "09", so "0912345678" fails on length and "08123456789" fails on the
            // prefix.
            if (mobileEdit.getText().toString().length() > 0 && (mobileEdit.getText().toString().length() < 11 || !mobileEdit.getText().toString().startsWith("09"))) {
                G.showMessage("لطفا موبایل صحیح برای طرف حساب انتخاب نمایید.");
            } else {
                // A name is required. The mobile is checked first, so when both are wrong only the
                // mobile message is shown.
                if (people.fullName.length() > 0) {

                    // peopleId 0 inserts a new person; any other value updates the loaded one. A 0
                    // result from either call leads to the error toast. Success finishes the
                    // activity directly, so the bankCount prompt in onBackPressed does not appear.
                    if (peopleId == 0) {
                        if (peopleDb.insertPerson(people) != 0) {
                            Toast.makeText(context, "با موفقیت انجام شد", Toast.LENGTH_SHORT).show();
                            finish();
                            return;
                        }
                    } else {
                        if (peopleDb.updatePerson("" + peopleId, people) != 0) {
                            Toast.makeText(context, "با موفقیت انجام شد", Toast.LENGTH_SHORT).show();
                            finish();
                            return;
                        }
                    }

                    Toast.makeText(context, "خطائی رخ داد", Toast.LENGTH_SHORT).show();
                } else
                    G.showMessage("لطفا نامی برای طرف حساب انتخاب نمایید.");
            }

        });

        findViewById(R.id.img_back).setOnClickListener(view -> onBackPressed());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        // bankCount is positive only when accounts were added to a person that was never saved.
        // Confirming deletes the accounts stored under person id "0" and leaves the screen even if
        // the delete fails.
        if (bankCount > 0) {

            DialogHelper dialogHelper = new DialogHelper(Add_People.this);

            dialogHelper.showDeleteDialog("آیا میخواهید حساب را حذف کنید؟",
                    4,
                    view -> {
                        if (!peopleDb.deleteOrphanAccounts("0")) {
                            Toast.makeText(Add_People.this, "خطای در حذف رخ داد", Toast.LENGTH_SHORT).show();
                        }
                        finish();
                    },
                    view -> dialogHelper.dismissDialog(),
                    "حذف");
        } else finish();
    }
}
