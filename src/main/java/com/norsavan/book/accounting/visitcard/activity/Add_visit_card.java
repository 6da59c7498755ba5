/*
 * Creates a new visit card record or edits an existing one, with a title, a category from eight
 * choices, today's Jalali date and up to two images. Each image slot starts a single-image picker
 * (request code 0). The picked image goes to a cropper locked to 16:9, and the crop is compressed
 * to a JPEG in the app's databases folder. Per slot, imageNName is the file the card refers to,
 * newImageNName is an unsaved pick, and oldImageNName is a stored file queued for deletion.
 * Unsaved picks are deleted on back, and queued files are deleted only after the insert or update
 * returns nonzero. An "id" extra switches the screen into edit mode for that card.
 */
package com.norsavan.book.accounting.visitcard.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.features.ReturnMode;
import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.accounting.visitcard.adapter.VisitCard;
import com.norsavan.book.accounting.visitcard.database.CardDatabase;
import com.norsavan.book.util.DateConverter;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import com.esafirm.imagepicker.model.Image;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

public class Add_visit_card extends AppCompatActivity {

    /**
     * Set to this activity in onCreate and used for the category dialog, the database helper and
     * the toasts.
     */
    Context context;
    /**
     * Created in onCreate; it supplies getCardById for edit mode and insertCard/updateCard for
     * saving.
     */
    CardDatabase visitCardRepository;

    ImageView backImage;
    EditText titleInput;
    TextView categoryText;
    Button insertButton;

    /**
     * Each slot has an empty-slot tap target (imgNContainer) and a filled box (showBoxN) holding
     * the preview and the edit/delete buttons; every place that shows one of the pair hides the
     * other.
     */
    FrameLayout img1Container;
    FrameLayout showBox1;
    ImageView img1View;
    TextView editImg1Button;
    TextView deleteImg1Button;
    FrameLayout img2Container;
    FrameLayout showBox2;
    ImageView img2View;
    TextView editImg2Button;
    TextView deleteImg2Button;

    /**
     * 0 means no category has been picked, and saving refuses it; the dialog sets 1 to 8, and edit
     * mode copies card.order.
     */
    Integer categoryId=0;
    /**
     * 0 means a new card, so saving inserts; a nonzero value comes from the "id" extra and makes
     * saving call updateCard with it.
     */
    Integer visitCardId=0;
    /**
     * Set to 1 or 2 by the slot that opened the picker, so the crop result, which arrives later in
     * onActivityResult, is assigned to that slot.
     */
    Integer imageSlot=0;
    /**
     * The slot 1 file name the card refers to (databaseFileName); empty means no image. Files are
     * always looked up as dataDir + "/databases/" + name.
     */
    String image1Name="";
    String image2Name="";
    /**
     * The compressed file picked in this session for slot 1 and not yet saved; it is deleted on
     * back, on delete, or when another pick replaces it.
     */
    String newImage1Name="";
    String newImage2Name="";
    /**
     * A previously stored slot 1 file that is deleted only after a successful save, so backing out
     * leaves the stored card's files intact.
     */
    String oldImage1Name="";
    String oldImage2Name="";

    Dialog categoryDialog=null;

    /**
     * Builds a new dialog on each call. The eight buttons each set categoryId to their own number
     * and copy their own label into categoryText, then dismiss the dialog.
     */
    public void showCategoryDialog() {
        categoryDialog = new Dialog(context);
        categoryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background, so only the layout's root is drawn.
        categoryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        categoryDialog.setCancelable(true);
        categoryDialog.setCanceledOnTouchOutside(true);
        categoryDialog.setContentView(R.layout.popup_type_category_visit);
        LinearLayout mLayoutRoot = categoryDialog.findViewById(R.id.rootLayout);
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.zoomin);
        anim.setDuration(200L);
        mLayoutRoot.startAnimation(anim);
        G.scaleWidth(mLayoutRoot,1.1764706f,true);

        // btn1 to btn8 map to ids 1 to 8; onCreate's switch reads the same numbers back with
        // hard-coded labels, so the two must stay in the same order.
        TextView btn1 = categoryDialog.findViewById(R.id.btn1);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryId=1;
                categoryText.setText(btn1.getText());
                categoryDialog.dismiss();
            }
        });

        TextView btn2 = categoryDialog.findViewById(R.id.btn2);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryId=2;
                categoryText.setText(btn2.getText());
                categoryDialog.dismiss();
            }
        });

        TextView btn3 = categoryDialog.findViewById(R.id.btn3);
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryId=3;
                categoryText.setText(btn3.getText());
                categoryDialog.dismiss();
            }
        });

        TextView btn4 = categoryDialog.findViewById(R.id.btn4);
        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryId=4;
                categoryText.setText(btn4.getText());
                categoryDialog.dismiss();
            }
        });

        TextView btn5 = categoryDialog.findViewById(R.id.btn5);
        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryId=5;
                categoryText.setText(btn5.getText());
                categoryDialog.dismiss();
            }
        });

        TextView btn6 = categoryDialog.findViewById(R.id.btn6);
        btn6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryId=6;
                categoryText.setText(btn6.getText());
                categoryDialog.dismiss();
            }
        });

        TextView btn7 = categoryDialog.findViewById(R.id.btn7);
        btn7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryId=7;
                categoryText.setText(btn7.getText());
                categoryDialog.dismiss();
            }
        });

        TextView btn8 = categoryDialog.findViewById(R.id.btn8);
        btn8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryId=8;
                categoryText.setText(btn8.getText());
                categoryDialog.dismiss();
            }
        });


        categoryDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK) {

            // Only the first image is used; the picker was set to single selection.
            List<Image> images = ImagePicker.getImages(data);
            if (images != null && !images.isEmpty()) {
                // The picker returns a file path, and the cropper takes a Uri, so the path is
                // wrapped as a file Uri.
                Uri imageUri = Uri.fromFile(new File(images.get(0).getPath()));
                CropImage.ActivityBuilder cropRequest=CropImage.activity(imageUri);
                cropRequest.setGuidelines(CropImageView.Guidelines.ON);
                cropRequest.setAspectRatio(16,9);
                // With the ratio fixed, the user can resize the crop box but not change its 16:9
                // shape.
                cropRequest.setFixAspectRatio(true);
                cropRequest.start(Add_visit_card.this);
            }
        }

        if (resultCode == RESULT_OK && requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            // The cropped output file, which the compressor reads from.
            File file = new File(result.getUri().getPath());
            try {

            // compressed copy is written next to the app's databases
            Compressor c = new Compressor(this);
            c.setQuality(80);
            // The output is bounded to 700 pixels each way and encoded as JPEG at quality 80.
            c.setMaxWidth(700);
            c.setMaxHeight(700);
            c.setCompressFormat(Bitmap.CompressFormat.JPEG);
            // Written to the same folder every other method builds paths into, which is why only
            // the bare file name is kept in the name fields.
            c.setDestinationDirectoryPath(
                    getApplicationInfo().dataDir+"/databases/"
            );
            // compressToFile returns the new file; its name, not the crop's, is what the slot
            // records.
            file = c.compressToFile(file);

                if (imageSlot==1) {
                    // A second pick replaces the unsaved one, so the earlier unsaved file is
                    // deleted first. The stored image1Name is not touched here; it is queued at
                    // save time.
                    if (newImage1Name.length()>0) {
                        String fileNamePath=getApplicationInfo().dataDir+"/databases/"+newImage1Name;
                        File fileDelete=new File(fileNamePath);
                        if (fileDelete.exists()) fileDelete.delete();
                    }

                    newImage1Name=file.getName();
                    showBox1.setVisibility(View.VISIBLE);
                    img1Container.setVisibility(View.GONE);
                    // The preview is decoded from the compressed copy, so it shows what will be
                    // saved.
                    Bitmap myBitmap1 = BitmapFactory.decodeFile(
                            getApplicationInfo().dataDir+"/databases/"+newImage1Name
                    );
                    img1View.setImageBitmap(myBitmap1);
                }

                if (imageSlot==2) {
                    if (newImage2Name.length()>0) {
                        String fileNamePath=getApplicationInfo().dataDir+"/databases/"+newImage2Name;
                        File fileDelete=new File(fileNamePath);
                        if (fileDelete.exists()) fileDelete.delete();
                    }

                    newImage2Name = file.getName();
                    showBox2.setVisibility(View.VISIBLE);
                    img2Container.setVisibility(View.GONE);
                    Bitmap myBitmap2 = BitmapFactory.decodeFile(
                            getApplicationInfo().dataDir+"/databases/"+newImage2Name
                    );
                    img2View.setImageBitmap(myBitmap2);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }
    @Override
    public void onBackPressed() {

        if (newImage1Name.length()>0) {
            String fileNamePath=getApplicationInfo().dataDir+"/databases/"+newImage1Name;
            File fileDelete=new File(fileNamePath);
            if (fileDelete.exists()) fileDelete.delete();
        }

        if (newImage2Name.length()>0) {
            String fileNamePath=getApplicationInfo().dataDir+"/databases/"+newImage2Name;
            File fileDelete=new File(fileNamePath);
            if (fileDelete.exists()) fileDelete.delete();
        }

        finish();
     }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_visit_card);

        context = this;

        // The status and navigation bar colour setters exist only from Lollipop on, hence the
        // version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.green));
            getWindow().setNavigationBarColor(ContextCompat.getColor(this,R.color.green_));
        }

        G.initActivity(this);

        visitCardRepository = new CardDatabase(context);

        backImage = findViewById(R.id.img_back);
        titleInput = findViewById(R.id.edit_title);
        categoryText=findViewById(R.id.edit_userrowid);
        insertButton = findViewById(R.id.insert_bank);

        img1Container=findViewById(R.id.img1_btn);
        showBox1=findViewById(R.id.show_box1);
        img1View=findViewById(R.id.img_img1);
        editImg1Button=findViewById(R.id.edit_img1_btn);
        deleteImg1Button=findViewById(R.id.delete_img1_btn);

        img2Container=findViewById(R.id.img2_btn);
        showBox2=findViewById(R.id.show_box2);
        img2View=findViewById(R.id.img_img2);
        editImg2Button=findViewById(R.id.edit_img2_btn);
        deleteImg2Button=findViewById(R.id.delete_img2_btn);

        categoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategoryDialog();
            }
        });

        // The back arrow goes through onBackPressed, so the unsaved-pick cleanup runs for both
        // exits.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // Sets the slot before launching; request code 0 is the value onActivityResult matches for
        // picker results.
        img1Container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageSlot=1;
                ComponentActivity activity = Add_visit_card.this;
                ImagePicker imagePicker=ImagePicker.create(activity);

                imagePicker.single();
                imagePicker.returnMode(ReturnMode.ALL);
                imagePicker.folderMode(true);
                imagePicker.toolbarFolderTitle("folder");
                imagePicker.toolbarImageTitle("Tap to select");

                Intent intent = imagePicker.getIntent(Add_visit_card.this);
                activity.startActivityForResult(
                        intent, 0);
            }
        });

        // Opens the same picker for a filled slot; the result replaces the unsaved pick through
        // the logic in onActivityResult.
        editImg1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageSlot=1;
                ComponentActivity activity = Add_visit_card.this;
                ImagePicker imagePicker=ImagePicker.create(activity);

                imagePicker.single();
                imagePicker.returnMode(ReturnMode.ALL);
                imagePicker.folderMode(true);
                imagePicker.toolbarFolderTitle("folder");
                imagePicker.toolbarImageTitle("Tap to select");

                Intent intent = imagePicker.getIntent(Add_visit_card.this);
                activity.startActivityForResult(
                        intent, 0);
            }
        });

        deleteImg1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the image, deletes any unsaved copy and queues the stored file. The stored
                // file is removed after a successful save, so backing out keeps it.
                if (newImage1Name.length()>0) {
                    File fileDelete=new File(getApplicationInfo().dataDir+"/databases/"+newImage1Name);
                    if (fileDelete.exists()) fileDelete.delete();
                    // This case arises after a failed save, which has already copied the new name
                    // into image1Name. For example, both hold "x.jpg": the file is deleted and
                    // both are cleared, so "x.jpg" is not queued as an old file.
                    if (image1Name.equals(newImage1Name)) image1Name="";
                    newImage1Name="";
                }
                // A second delete finds image1Name already empty, so a name queued earlier is
                // kept.
                if (image1Name.length()>0) oldImage1Name=image1Name;
                image1Name="";
                showBox1.setVisibility(View.GONE);
                img1Container.setVisibility(View.VISIBLE);
            }
        });


        img2Container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageSlot=2;
                ComponentActivity activity = Add_visit_card.this;
                ImagePicker imagePicker=ImagePicker.create(activity);

                imagePicker.single();
                imagePicker.returnMode(ReturnMode.ALL);
                imagePicker.folderMode(true);
                imagePicker.toolbarFolderTitle("folder");
                imagePicker.toolbarImageTitle("Tap to select");

                Intent intent = imagePicker.getIntent(Add_visit_card.this);
                activity.startActivityForResult(
                        intent, 0);
            }
        });

        editImg2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageSlot=2;
                ComponentActivity activity = Add_visit_card.this;
                ImagePicker imagePicker=ImagePicker.create(activity);

                imagePicker.single();
                imagePicker.returnMode(ReturnMode.ALL);
                imagePicker.folderMode(true);
                imagePicker.toolbarFolderTitle("folder");
                imagePicker.toolbarImageTitle("Tap to select");

                Intent intent = imagePicker.getIntent(Add_visit_card.this);
                activity.startActivityForResult(
                        intent, 0);
            }
        });

        // Mirrors slot 1's delete: drops the unsaved pick, queues the stored file, and shows the
        // empty slot.
        deleteImg2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newImage2Name.length()>0) {
                    File fileDelete=new File(getApplicationInfo().dataDir+"/databases/"+newImage2Name);
                    if (fileDelete.exists()) fileDelete.delete();
                    if (image2Name.equals(newImage2Name)) image2Name="";
                    newImage2Name="";
                }
                if (image2Name.length()>0) oldImage2Name=image2Name;
                image2Name="";
                showBox2.setVisibility(View.GONE);
                img2Container.setVisibility(View.VISIBLE);
            }
        });


        // Edit mode: the "id" extra is a string and is parsed with Integer.valueOf, so a
        // non-numeric value throws here.
        if (getIntent().getExtras() != null) {
            visitCardId = Integer.valueOf(getIntent().getExtras().getString("id"));
            VisitCard card= visitCardRepository.getCardById("" + visitCardId);

            // card.order holds the category id; the switch restores its label, and a value outside
            // 1 to 8 leaves the layout's default text.
            categoryId=card.order;
            switch (categoryId) {
                case 1:
                    categoryText.setText("پزشکی، درمانی و بهداشتی");
                    break;
                case 2:
                    categoryText.setText("تاسیساتی، فنی و مهندسی");
                    break;
                case 3:
                    categoryText.setText("مغازه و فروشگاه");
                    break;
                case 4:
                    categoryText.setText("حمل و نقل و سفر");
                    break;
                case 5:
                    categoryText.setText("خدمات اداری و دفتری");
                    break;
                case 6:
                    categoryText.setText("فروش و خدمات هنر");
                    break;
                case 7:
                    categoryText.setText("خدمات آموزشی");
                    break;
                case 8:
                    categoryText.setText("سایر موارد");
                    break;
            }
            titleInput.setText(card.title);

            // databaseFileName holds the slot 1 image name and backupFileName the slot 2 image
            // name; a nonempty name shows that slot's preview.
            image1Name=card.databaseFileName;
            image2Name=card.backupFileName;

            if (image1Name.length()>0) {
                showBox1.setVisibility(View.VISIBLE);
                img1Container.setVisibility(View.GONE);
                Bitmap myBitmap1 = BitmapFactory.decodeFile(
                        getApplicationInfo().dataDir+"/databases/"+image1Name
                );
                img1View.setImageBitmap(myBitmap1);
            }

            if (image2Name.length()>0) {
                showBox2.setVisibility(View.VISIBLE);
                img2Container.setVisibility(View.GONE);
                Bitmap myBitmap2 = BitmapFactory.decodeFile(
                        getApplicationInfo().dataDir+"/databases/"+image2Name
                );
                img2View.setImageBitmap(myBitmap2);
            }

        }


        // Builds a fresh VisitCard from the screen state, validates it, then inserts or updates
        // it. Queued old files are deleted only after a nonzero result.
        insertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                VisitCard card =new VisitCard();
                card.order=categoryId;
                card.title=titleInput.getText().toString();
                // Calendar.MONTH is zero-based, so the +1 passes March as 3 to the Jalali
                // converter; note always gets the save date, overwriting any earlier one.
                Calendar cal = Calendar.getInstance();
                card.note=DateConverter.toJalaliString(
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH)+1,
                    cal.get(Calendar.DAY_OF_MONTH),
                    "/"
                );


                Boolean hasError=false;

                // Promotes an unsaved pick. For example, stored "a.jpg" and new "b.jpg" with
                // nothing queued queues "a.jpg" and stores "b.jpg". A name already queued by
                // delete is kept, and an empty stored name queues nothing.
                if (newImage1Name.length()>0) {
                    if (oldImage1Name.equals("") && !image1Name.equals(newImage1Name)) oldImage1Name=image1Name;
                    image1Name=newImage1Name;
                }
                if (newImage2Name.length()>0) {
                    if (oldImage2Name.equals("") && !image2Name.equals(newImage2Name)) oldImage2Name=image2Name;
                    image2Name=newImage2Name;
                }

                card.databaseFileName=image1Name;
                card.backupFileName=image2Name;

                // The checks run in order (title, then category, then images), and only the first
                // failing one shows its message.
                String message="";
                if (card.title.length()==0) {
                    hasError=true;
                    message="لطفا عنوان را وارد نمایید.";
                    G.showMessage(message);
                } else if (card.order==0) {
                    hasError=true;
                    message="لطفا دسته بندی را انتخاب نمایید.";
                    G.showMessage(message);
                } else {
                    // One image in either slot is enough.
                    if (card.databaseFileName.length() == 0 && card.backupFileName.length() == 0) {
                        hasError = true;
                        message = "یکی از تصاویر را وارد نمایید.";
                        G.showMessage(message);
                    }
                }


                if (!hasError){

            // A new card is inserted with active set to "0".
            if (visitCardId==0){
                    card.active="0";
                    // A nonzero return counts as success; only then are replaced files deleted and
                    // the screen closed.
                    if (visitCardRepository.insertCard(card)!=0) {
                        Toast.makeText(context,"با موفقیت انجام شد",Toast.LENGTH_SHORT).show();

                        if (oldImage1Name.length()>0) {
                            String fileNamePath=getApplicationInfo().dataDir+"/databases/"+oldImage1Name;
                            File fileDelete=new File(fileNamePath);
                            if (fileDelete.exists()) fileDelete.delete();
                        }
                        if (oldImage2Name.length()>0) {
                            String fileNamePath=getApplicationInfo().dataDir+"/databases/"+oldImage2Name;
                            File fileDelete=new File(fileNamePath);
                            if (fileDelete.exists()) fileDelete.delete();
                        }
                        finish();
                    } else {
                        // On failure the screen stays open with the promoted names, which is the
                        // state the delete handlers' equality checks allow for.
                        Toast.makeText(context,"خطائی رخ داد",Toast.LENGTH_SHORT).show();
                    }
            } else {
                    // The update is keyed by the id string taken from the extra.
                    if (visitCardRepository.updateCard("" + visitCardId, card)!=0) {
                        Toast.makeText(context,"با موفقیت انجام شد",Toast.LENGTH_SHORT).show();
                        if (oldImage1Name.length()>0) {
                            String fileNamePath=getApplicationInfo().dataDir+"/databases/"+oldImage1Name;
                            File fileDelete=new File(fileNamePath);
                            if (fileDelete.exists()) fileDelete.delete();
                        }
                        if (oldImage2Name.length()>0) {
                            String fileNamePath=getApplicationInfo().dataDir+"/databases/"+oldImage2Name;
                            File fileDelete=new File(fileNamePath);
                            if (fileDelete.exists()) fileDelete.delete();
                        }
                        finish();
                    } else {
                        Toast.makeText(context,"خطائی رخ داد",Toast.LENGTH_SHORT).show();
                    }
            }



            }
            }
        });

    }
}
